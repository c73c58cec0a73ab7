/*
 * Groups a flat list of facilities by area name into an expandable list: each area becomes a group
 * header in the configured park's colour, and each facility a child row with name, operating
 * status, update time, an optional standby time and an icon loaded by Glide. convertData builds
 * two index-aligned lists, mTitles and data, which every count, group and child lookup reads;
 * resetData rebuilds them and notifies the list. A map button on each row stores the facility's id
 * in Config and asks MainActivity to switch to its map fragment. The constructor's context is cast
 * to Activity to reach its layout inflater.
 */
package jp.torrivan.tdl.view.main.restaurant;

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

public class RestaurantExpandableListAdapter extends BaseExpandableListAdapter {
  /**
   * One inner list per area, in the same order as mTitles.
   */
  private ArrayList<List<Facility>> data = null;
  private ArrayList<String> mTitles; // areaNames

  private Context context;

  /**
   * コンストラクター
   * @param context
   * @param data
   */
  public RestaurantExpandableListAdapter(Context context, List<Facility> data)
  {
    this.context = context;
    this.convertData(data);
  }

  /**
   * Regroups before notifying, so the list redraws from the new counts.
   */
  public void resetData(List<Facility> data) {
    this.convertData(data);
    this.notifyDataSetChanged();
  }

  /**
   * Areas keep the order in which they first appear in the input, not sorted order: for facilities
   * in areas A, B, A the titles are [A, B] and the groups [[first, third], [second]]. Facilities
   * keep their input order inside each group.
   */
  private void convertData(List<Facility> data) {
    ArrayList<List<Facility>> newData = new ArrayList<List<Facility>>();
    ArrayList<String> titles = new ArrayList<String>();
    Map<String, ArrayList<Facility>> map = new HashMap<String, ArrayList<Facility>>();

    for(Facility f : data) { // 城下町、アドベンチャーランド・・・
      if (!map.containsKey(f.realmGet$area_name())) {
        map.put(f.realmGet$area_name(), new ArrayList<Facility>());
        titles.add(f.realmGet$area_name());
      }
      map.get(f.realmGet$area_name()).add(f);
    }

    for (String title: titles) {
      newData.add(map.get(title));
    }

    // Both fields are replaced together so a group index points to the same area in mTitles and
    // data.
    mTitles = titles;
    this.data = newData;
  }

  @Override
  public int getGroupCount()
  {
    return this.data.size();
  }

  @Override
  public int getChildrenCount(int groupPosition)
  {
    return this.data.get(groupPosition).size();
  }

  @Override
  public List<Facility> getGroup(int groupPosition)
  {
    return this.data.get(groupPosition);
  }

  @Override
  public Facility getChild(int groupPosition, int childPosition)
  {
    return this.data.get(groupPosition).get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    // Child ids combine both positions, e.g. group 2, child 5 gives 205.
    return (groupPosition * 100 + childPosition);
  }

  @Override
  public boolean hasStableIds()
  {
    // Ids come from positions, which change when resetData regroups the data.
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
  {
    // The cast needs an Activity context; any other Context throws ClassCastException here and in
    // getChildView.
    Activity act = (Activity) context;
    if (convertView == null) {
      convertView = act.getLayoutInflater().inflate(R.layout.expandablegroupview, null);
    }

    LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.GroupLinearLayout);
    if (groupPosition % 2 == 0) {
      ll.setBackgroundColor(Color.DKGRAY);
    } else {
      ll.setBackgroundColor(Color.BLACK);
    }

    // Headers use a fixed colour per park: one for Park.TDL, another for every other park.
    if (Config.getPark() == Park.TDL) {
      ll.setBackgroundColor(Color.rgb(229,0,99));   // 色指定
    } else {
      ll.setBackgroundColor(Color.rgb(56,200,213)); // 色指定
    }

    TextView txtview = (TextView)convertView.findViewById(R.id.GroupTextView01);
    txtview.setText(mTitles.get(groupPosition));
    txtview.setTextColor(Color.WHITE);

    return convertView;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    final Activity activity = (Activity)context;
    ConstraintLayout itemLayout
        = (ConstraintLayout)activity.getLayoutInflater().inflate(R.layout.list_item_restaurant, null);

    final Facility item = getChild(groupPosition, childPosition);

    ((TextView)itemLayout.findViewById(R.id.tvTitle)).setText(item.realmGet$name());
    ((TextView)itemLayout.findViewById(R.id.tvOpenTime)).setText(item.realmGet$operating_status());
    ((TextView)itemLayout.findViewById(R.id.tvUpdatedTime)).setText(item.realmGet$upd_original());

    TextView tvStandbyTime = (TextView)itemLayout.findViewById(R.id.tvStandbyTime);
    // A null or empty standby time hides the badge with INVISIBLE, which keeps its space in the
    // row's layout.
    if ((item.realmGet$standby_time() == null) || (item.realmGet$standby_time().isEmpty())) {
      tvStandbyTime.setText("");
      tvStandbyTime.setTextColor(Color.BLACK);
      tvStandbyTime.setBackgroundResource(R.drawable.borderblue);
      tvStandbyTime.setVisibility(View.INVISIBLE);
    } else {
      tvStandbyTime.setText(item.realmGet$standby_time());
      tvStandbyTime.setTextColor(Color.BLACK);
      tvStandbyTime.setBackgroundResource(R.drawable.borderblue);
      tvStandbyTime.setVisibility(View.VISIBLE);
    }

    ImageView ivIcon = (ImageView)itemLayout.findViewById(R.id.ivIcon);
    // The placeholder shows until Glide has loaded the icon from the facility's image URL.
    ivIcon.setImageResource(R.drawable.noimage);    // 最初に表示する画像を設定
    Glide.with(context)
        .load(item.realmGet$image_url())
        .into(ivIcon);  // 取得したURLからアイコンを取得して表示

    ImageButton btn = (ImageButton) itemLayout.findViewById(R.id.btnToMap);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Log.v("dev_user", "mapBtnTapped");

        // Only MainActivity can switch to the map; in any other activity the tap only logs. The
        // facility id is stored before the switch.
        if (activity instanceof MainActivity) {
          Config.setForMap(item.realmGet$id());
          ((MainActivity) activity).moveToMapFragment();
        }
      }

    });

    return itemLayout;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
