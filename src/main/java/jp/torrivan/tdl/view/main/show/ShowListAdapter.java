/*
 * Turns a list of facilities into rows with an image, name, schedule and area name, plus a button
 * that opens the map for that facility.
 */
package jp.torrivan.tdl.view.main.show;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.view.main.MainActivity;

public class ShowListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it to get the inflater and to reach MainActivity.
	 */
	private Context context = null;
	private List<Facility> data = null;

	public ShowListAdapter(Context context, List<Facility> data){
		this.context = context;
		this.data = data;
	}

	/**
	 * Replaces the list reference and tells the attached view to redraw.
	 */
	public void resetData(List<Facility> data){
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Facility getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when resetData puts other data at that index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final Activity activity = (Activity) context;

		final Facility item = getItem(position);
		 LayoutInflater inflater = activity.getLayoutInflater();
		View v = inflater.inflate(R.layout.list_item_show, null);
		
		ImageView iv = (ImageView)v.findViewById(R.id.ivIcon);
		// The placeholder shows until Glide has loaded the image URL into the view.
		iv.setImageResource(R.drawable.noimage);
		Glide.with(context).load(item.realmGet$image_url()).into(iv);
		
		TextView tv = (TextView)v.findViewById(R.id.tvTitle);
		tv.setText(item.realmGet$name());
		
		TextView tvSchedule = (TextView) v.findViewById(R.id.tvSchedule);
		tvSchedule.setText(item.realmGet$schedule());
		// The colour follows the currently selected park rather than the facility, so rows drawn
		// after a park switch take the new colour.
		if (Config.getPark() == Park.TDL) {
			tvSchedule.setTextColor(Color.rgb(229, 0, 99));
		} else {
			tvSchedule.setTextColor(Color.rgb(56, 200, 213));
		}
		
		TextView tvAreaName = (TextView) v.findViewById(R.id.tvAreaName);
		tvAreaName.setText(item.realmGet$area_name());

		ImageButton btnToMap = (ImageButton) v.findViewById(R.id.btnToMap);

		btnToMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("devlog", "mapBtnTapped");
				// Records the facility id via Config.setForMap before moving to the map page; in
				// any other activity the tap does nothing.
				if(activity instanceof MainActivity){
					Config.setForMap(item.realmGet$id());
					((MainActivity) activity).moveToMapFragment();
				}
			}
		});
		
		return v;
	}

}
