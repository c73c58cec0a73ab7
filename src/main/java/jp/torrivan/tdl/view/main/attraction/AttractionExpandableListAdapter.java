/*
 * Groups a flat list of facilities into sections keyed by area name and feeds them to an
 * expandable list, with one header per area and one row per facility. convertData builds two lists
 * whose indexes match, so group position N is titled by mTitles[N] and holds data[N]. resetData
 * rebuilds both lists and then notifies the list view. Each row shows name, status, update text,
 * wait time, pass status and a thumbnail. The row's map button stores the facility id in Config
 * before asking MainActivity to switch screens.
 */
package jp.torrivan.tdl.view.main.attraction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.view.main.MainActivity;

public class AttractionExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Per-area facility lists in first-seen area order; each index matches the same index in
     * mTitles.
     */
    private ArrayList<List<Facility>> data = null;
    private Context context;
    private ArrayList<String> mTitles;
    private int[] ids = {};

    /**
     * Groups are built at once, so the adapter is ready before it is attached. The context must be
     * an Activity, because the view methods cast it.
     */
    public AttractionExpandableListAdapter(Context context, List<Facility> data) {
        this.context = context;

        convertData(data);
    }

    /**
     * Both group structures are replaced before the notify call, so the list reads counts and
     * views from the new data.
     */
    public void resetData(List<Facility> facilities) {
        convertData(facilities);
        notifyDataSetChanged();
    }

    /**
     * データ変換
     */
    private void convertData (List<Facility> facilities) {
        ArrayList<List<Facility>> sortedFacilities = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        // The map only gives fast lookup by area, and the order comes from titles, because HashMap
        // iteration order is not insertion order. Example: areas A, B, A in the input give titles
        // [A, B] and groups [[first, third], [second]]. An empty input yields zero groups.
        Map<String, ArrayList<Facility>> areaDividedData = new HashMap<>();
        for (Facility facility: facilities) {
            if (!areaDividedData.containsKey(facility.realmGet$area_name())) {
                areaDividedData.put(facility.realmGet$area_name(), new ArrayList<Facility>());
                titles.add(facility.realmGet$area_name());
            }
            areaDividedData.get(facility.realmGet$area_name()).add(facility);
        }

        for (String title: titles) {
            sortedFacilities.add(areaDividedData.get(title));
        }
        // Both fields are assigned only after building has finished, so they always describe the
        // same grouping.
        mTitles = titles;

        data = sortedFacilities;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).size();
    }

    @Override
    public List<Facility> getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Facility getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * An id is the group times 100 plus the child, e.g. group 2, child 5 gives 205.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        //ListView へ登録されるViewのIDを決めている

        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids depend on position and change when data is regrouped, so the list is told not to
        // keep them across data changes.
        return false;
    }


    // グループ描画
    // ここでタイトルバーの文字を指定する
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast needs an Activity context to reach its layout inflater.
        Activity parentActivity = (Activity) context;
        View ll;
        // A recycled header view is reused when the list offers one, and a new one is inflated
        // only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = parentActivity.getLayoutInflater();
            ll = inflater.inflate(R.layout.expandablegroupview, null);

        } else {
            ll = convertView;
        }

        LinearLayout linearLayout = (LinearLayout) ll.findViewById(R.id.GroupLinearLayout);
        if (groupPosition % 2 == 0) linearLayout.setBackgroundColor(Color.DKGRAY);
        else linearLayout.setBackgroundColor(Color.BLACK);
        // The header background follows the current park from Config: one fixed color for TDL and
        // another for any other park.
        if (Config.getPark() == Park.TDL) linearLayout.setBackgroundColor(Color.rgb(0xe5, 0x00, 0x63));
        else linearLayout.setBackgroundColor(Color.rgb(0x38, 0xc8, 0xd5));

        // set the text
        TextView textView01 = (TextView) ll.findViewById(R.id.GroupTextView01);
        // mTitles shares indexes with data, so this title names the area whose children appear
        // under it.
        textView01.setText(mTitles.get(groupPosition));
        textView01.setTextColor(Color.WHITE);

        return ll;
    }

    //セルの仕様を決めている
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Activity parentActivity = (Activity) context;
        // A fresh row is inflated on every call, so no state from an earlier row carries over.
        View view = parentActivity.getLayoutInflater().inflate(R.layout.list_item_attraction, null);
        final Facility item = getChild(groupPosition, childPosition);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setText(item.realmGet$name());

        TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
        tvTag.setText(item.realmGet$operating_status());

        TextView tvUpdatedTime = (TextView) view.findViewById(R.id.tvUpdatedTime);
        tvUpdatedTime.setText(item.realmGet$upd_original());

        ImageButton btnToMap = (ImageButton) view.findViewById(R.id.btnToMap);
        // The listener captures this row's item, so a tap acts on the facility bound here.
        btnToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("kenta","mapBtnTapped");
                // Only MainActivity can switch screens, and in any other host the tap does
                // nothing. Config receives the id before the switch so the map can read it.
                if (parentActivity instanceof MainActivity) {
                    Config.setForMap(item.realmGet$id());
                    ((MainActivity) parentActivity).moveToMapFragment();
                }
            }
        });

        String waitTime = item.realmGet$standby_time();
        TextView textview = (TextView) view.findViewById(R.id.tvWaitTime);
        // The parsed value picks the style: 100 or more gets the red border, 40 to 99 the orange
        // border, both with red text, and lower values black text on a blue border. Example: "45"
        // gives red text on orange. Any value that is not an integer, including empty or null,
        // throws and hides the badge.
        try {
            int value = Integer.parseInt(waitTime);
            if (value >= 100) {
                textview.setTextColor(Color.RED);
                textview.setBackgroundResource(R.drawable.borderred);
            }else if (value >= 40) {
                textview.setTextColor(Color.RED);
                textview.setBackgroundResource(R.drawable.borderorange);
            }else {
                textview.setTextColor(Color.BLACK);
                textview.setBackgroundResource(R.drawable.borderblue);
            }
            // The shown text is the raw string followed by a unit suffix.
            textview.setText(waitTime + "分");
            textview.setVisibility(View.VISIBLE);
        }catch(Exception e) {
            textview.setText("");
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            textview.setVisibility(View.INVISIBLE);
        }

        String fpText = item.realmGet$fp_status();
        ImageView fpIcon = (ImageView) view.findViewById(R.id.ivFPIcon);
        TextView fpView = (TextView) view.findViewById(R.id.tvFP);
        // An empty status hides both icon and text with GONE, freeing their space. One fixed
        // status text selects the closed icon, and every other text selects the normal icon.
        if (fpText.length() > 0) {
            fpView.setText(item.realmGet$fp_status());
            if (fpText.equals("発券終了")) {
                fpIcon.setImageResource(R.drawable.icon_fp_no);
            } else {
                fpIcon.setImageResource(R.drawable.icon_fp);
            }
            fpIcon.setVisibility(View.VISIBLE);
            fpView.setVisibility(View.VISIBLE);
        } else {
            fpIcon.setVisibility(View.GONE);
            fpView.setVisibility(View.GONE);
        }

        //アイコンの表示はGlide用意があるので最初に「noimage」サムネを設定し、その後にをロードする
        ImageView imageview = (ImageView) view.findViewById(R.id.ivIcon);
        // The placeholder shows at once, and Glide replaces it when the image has loaded.
        imageview.setImageResource(R.drawable.noimage);
        Glide.with(context)
                .load(item.realmGet$image_url())
                .into(imageview);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
