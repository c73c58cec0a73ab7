/*
 * Turns a flat list of facilities into an expandable list with one group per area name, with
 * groups in the order each area first appears. convertData builds the group titles and the
 * per-area lists together, and every getter reads those two lists by group index. Group headers
 * take the selected park's color. Each child row shows a shop's name, goods, operating status and
 * image, plus a button that records the shop's id in Config and asks MainActivity to open the map.
 */
package jp.torrivan.tdl.view.main.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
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

/**
 * 店舗データをエリアごとに表示するアダプタ
 */

public class ShopExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Must be an Activity, because both view methods cast it to get a layout inflater.
     */
    private Context context;
    /**
     * data.get(i) holds the facilities of the area named mTitles.get(i), so both lists always have
     * the same length.
     */
    private ArrayList<List<Facility>> data = null;
    private ArrayList<String>mTitles;
    private int[] ids = new int[] {};

    /**
     * コンストラクタ
     */

    public ShopExpandableListAdapter(Context context, List<Facility> result) {
        this.context = context;
        convertData(result);
    }

    /**
     * データの再設定処理。エリアごとに、適切なデータ構造に変換する
     * @param result 表示するファシリティの一覧
     */
    public void resetData(List<Facility> result) {
        // Rebuilds both lists, then tells the attached list view to redraw.
        convertData(result);
        notifyDataSetChanged();
    }

    /**
     * コンストラクタ、リセット処理用：エリアごとにファシリティを整理する処理
     */
    private void convertData(List<Facility> result) {
        // For items whose areas are A, B, A, the result is titles [A, B] and data [[1st, 3rd],
        // [2nd]]. The new lists replace the fields only at the end.
        ArrayList<List<Facility>> data = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<String>();
        Map<String,List<Facility>> map = new HashMap<>();
        for(Facility item : result){
            if(!map.containsKey(item.realmGet$area_name())) {
                map.put(item.realmGet$area_name(), new ArrayList<Facility>());
                titles.add(item.realmGet$area_name());
            }
            map.get(item.realmGet$area_name()).add(item);
        }
        for (String title : titles){
            data.add(map.get(title));
        }
        mTitles = titles;
        this.data = data;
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
    public boolean hasStableIds() {
        return false;
    }

    //主要な関連メソッド
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        //親indexを使用
        //今回、１階層のグループのみなのでchildPositionは不要

        Activity activity = (Activity) this.context;

        // Group rows reuse convertView when one is given and inflate a new layout only otherwise.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.expandablegroupview, null);
        }

        /* 背景色交互指定 */
        LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.GroupLinearLayout);
        if(groupPosition % 2 == 0) {
            linearLayout.setBackgroundColor(Color.DKGRAY);
        } else {
            linearLayout.setBackgroundColor(Color.BLACK);
        }
        // The background finally shown depends only on the park in Config, with one color for TDL
        // and another for every other park.
        if (Config.getPark() == Park.TDL){
            linearLayout.setBackgroundColor(Color.rgb(229, 0, 99));
        }else{
            linearLayout.setBackgroundColor(Color.rgb(56,200,213));
        }

        /* テキストのセット */
        TextView textView = (TextView)convertView.findViewById(R.id.GroupTextView01);

        textView.setText(mTitles.get(groupPosition));
        textView.setTextColor(Color.WHITE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Activity activity = (Activity) this.context;
        // A fresh row is inflated on every call, so the map button's listener is bound to this
        // row's item.
        ConstraintLayout layout = (ConstraintLayout)activity.getLayoutInflater().inflate(R.layout.list_item_shop, null);

        final Facility item = getChild(groupPosition, childPosition);

        TextView titleTextView = (TextView) layout.findViewById(R.id.tvTitle);
        titleTextView.setText(item.realmGet$name());

        TextView descriptionTextView = (TextView) layout.findViewById(R.id.tvDescription);
        descriptionTextView.setText(item.realmGet$goods());

        TextView openTimeTextView = (TextView) layout.findViewById(R.id.tvOpenTime);
        openTimeTextView.setText(item.realmGet$operating_status());
        // The status line is hidden when its text is null or empty.
        if(item.realmGet$operating_status() == null || item.realmGet$operating_status().isEmpty()) {
            openTimeTextView.setVisibility(View.GONE);
        }else{
            openTimeTextView.setVisibility(View.VISIBLE);
        }

        ImageView iconImageView = (ImageView) layout.findViewById(R.id.ivIcon);
        // The placeholder stays until Glide finishes loading the image URL into the view.
        iconImageView.setImageResource(R.drawable.noimage);
        Glide.with(context).load(item.realmGet$image_url()).into(iconImageView);

        ImageButton btnToMap = (ImageButton) layout.findViewById(R.id.btnToMap);
        btnToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("devlog", "mapBtnTapped");
                // Taps do nothing unless the context is a MainActivity; the id is recorded in
                // Config before the switch to the map is requested.
                if (activity instanceof MainActivity){
                    Config.setForMap(item.realmGet$id());
                    ((MainActivity) activity).moveToMapFragment();
                }
            }
        });
        return layout;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids combine the two positions, so group 2, child 5 gives 205. They are distinct while
        // every group has fewer than 100 children.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition * 100;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
