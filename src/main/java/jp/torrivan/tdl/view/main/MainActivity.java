package jp.torrivan.tdl.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import jp.torrivan.tdl.R;
import jp.torrivan.tdl.view.main.map.TdrMapFilterActivity;

/**
 * The six pages of MainPagerAdapter in a ViewPager, with a footer row of the adapter's tab views.
 */
public class MainActivity extends FragmentActivity {

    private static final int MAP_PAGE = 3;

    private ViewPager pager;
    private MainPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        pager = (ViewPager) findViewById(R.id.pager);
        // Every page stays alive, so the map keeps its GoogleMap while other pages show.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        pager.setAdapter(adapter);

        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getTabView(position);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            footer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Rebinds the footer tabs to the chosen park's icons and tint.
     */
    public void updateTabLayout() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getTabView(i);
        }
    }

    public void moveToMapFragment() {
        pager.setCurrentItem(MAP_PAGE);
    }

    /**
     * The map filter is started on this activity, so its result is handed on to the map page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TdrMapFilterActivity.REQ_CODE) {
            Fragment map = adapter.getRegisteredFragment(MAP_PAGE);
            if (map != null) {
                map.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
