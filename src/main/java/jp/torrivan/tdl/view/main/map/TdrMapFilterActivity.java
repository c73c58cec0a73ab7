/*
 * Full-screen chooser that lists map filters for the land or sea park and returns the one tapped
 * to the caller. launch starts it for a result with REQ_CODE and the mode extra; tapping a row
 * stores the filter and calls finish. finish turns that stored choice into RESULT_OK with the
 * filter under RESULT_FILTER, or into RESULT_CANCELED when nothing was chosen.
 */
package jp.torrivan.tdl.view.main.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.MapFilter;

public class TdrMapFilterActivity extends Activity {

    public static final int MODE_LAND = 0;
    public static final int MODE_SEA = 1;

    public static final String BOUNDS_MODE = "mode";
    public static final int REQ_CODE = 303;
    public static final String RESULT_FILTER = "filter";

    /**
     * The caller should match REQ_CODE in onActivityResult and read the MapFilter from
     * RESULT_FILTER. The screen slides in from the bottom.
     */
    public static void launch(Activity activity, int mode) {
        Intent intent = new Intent(activity, TdrMapFilterActivity.class);
        intent.putExtra(BOUNDS_MODE, mode);
        activity.startActivityForResult(intent,REQ_CODE);
        activity.overridePendingTransition(R.animator.slide_in_bottom, R.animator.not_move);
    }

    private MapFilter selected;

    private int mMode=MODE_LAND;

    /**
     * Back presses also end here, through Activity.finish, so leaving without a tap reports
     * RESULT_CANCELED. The result has to be set before super.finish for the caller to receive it.
     */
    @Override
    public void finish() {

        if(selected!=null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FILTER,selected);
            this.setResult(RESULT_OK,intent);
        } else {
            this.setResult(RESULT_CANCELED);
        }

        super.finish();
        overridePendingTransition(R.animator.not_move, R.animator.slide_out_top);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_filter);
        // A missing extra falls back to MODE_LAND.
        mMode = getIntent().getIntExtra(BOUNDS_MODE,MODE_LAND);

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rvFilter);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(lm);

        TdrMapFilterAdapter adapter = new TdrMapFilterAdapter(this,mMode, MapFilter.loadData(), new TdrMapFilterAdapter.Callback() {
            @Override
            public void onClickDetail(MapFilter mapFilter) {
                TdrMapFilterActivity.this.selected = mapFilter;
                TdrMapFilterActivity.this.finish();
            }
        });
        rvList.setAdapter(adapter);

    }

}
