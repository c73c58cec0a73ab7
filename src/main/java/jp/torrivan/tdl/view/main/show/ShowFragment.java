/*
 * Shows the selected park's shows as a plain list, with a banner ad and two header buttons that
 * switch parks. NetworkManager.updateShow answers through three callbacks, and the
 * isFinishedLoadingData flag keeps only one request pending at a time. Each result goes to
 * setAdapter, which either swaps the data in the attached adapter or attaches a new one with a
 * click listener that opens the detail screen.
 */
package jp.torrivan.tdl.view.main.show;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import jp.torrivan.tdl.App;
import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.network.NetworkManager;
import jp.torrivan.tdl.view.detail.DetailActivity;
import jp.torrivan.tdl.view.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class ShowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private View rootView;
	private ListView lv;
	private ShowListAdapter adapter;
	private static ProgressDialog waitDialog;

	private AdView adView;
	private LinearLayout layout_ad;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private Button btnLand;
	private Button btnSea;

	private boolean isLoading = false;

	//ロードしてデータを取得してるかどうか。
	private boolean isFinishedLoadingData = true;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_show, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		lv = (ListView) rootView.findViewById(R.id.lv);

		btnLand = (Button) rootView.findViewById(R.id.btnLand);
		btnSea = (Button) rootView.findViewById(R.id.btnSea);

		btnLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Config.isLand()){
					Config.setPark(Park.TDL);
					// A load still pending for the other park does not hold back this one.
					isFinishedLoadingData = true;
					loadShowData();
					updateHeaderView();
				}
			}
		});
		btnSea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Config.isLand()){
					Config.setPark(Park.TDS);
					isFinishedLoadingData = true;
					loadShowData();
					updateHeaderView();
				}
			}
		});

		// 広告表示
		// A view made again releases the banner of the one before.
		if (adView != null) adView.destroy();
		adView = new AdView(getActivity());
		adView.setAdUnitId(getString(R.string.ad_unit_id));
		adView.setAdSize(AdSize.BANNER);
		layout_ad = (LinearLayout) rootView.findViewById(R.id.layout_ad);
		layout_ad.addView(adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		// setUserVisibleHint skips hints that arrive before rootView is set, so a page that is
		// already visible loads here.
		if(getUserVisibleHint()){
			loadShowData();
			updateHeaderView();
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && rootView != null){
			loadShowData();
			updateHeaderView();
		}
	}

	/**
	 * The selected park's button gets its tint with white text and the other the reverse; a
	 * hosting MainActivity then refreshes its tabs.
	 */
	private void updateHeaderView(){
		if(Config.isLand()){
			btnLand.setBackgroundResource(R.color.tint_land);
			btnLand.setTextColor(getActivity().getColor(R.color.header_white));
			btnSea.setBackgroundResource(R.color.header_white);
			btnSea.setTextColor(getActivity().getColor(R.color.tint_sea));
		}else{
			btnLand.setBackgroundResource(R.color.header_white);
			btnLand.setTextColor(getActivity().getColor(R.color.tint_land));
			btnSea.setBackgroundResource(R.color.tint_sea);
			btnSea.setTextColor(getActivity().getColor(R.color.header_white));
		}

		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof MainActivity) {
			((MainActivity) activity).updateTabLayout();
		}
	}

	/**
	 * Each callback that ends the pending load clears the flag and calls App.endLoading, pairing
	 * with startLoading here.
	 */
	private void loadShowData(){
		// Any call made while a request is running is dropped, so only one request runs at a time;
		// a park switch starts its own.
		if(!isFinishedLoadingData){
			return;
		}
		isFinishedLoadingData = false;

		final App app = App.getInstance();
		app.startLoading(getActivity());

		NetworkManager netMan = new NetworkManager();

		netMan.updateShow(
				new Function1<List<Facility>,Unit>(){
					@Override
					public Unit invoke(List<Facility> items) {
						app.endLoading();
						isFinishedLoadingData = true;
						setAdapter(items);
						return null;
					}
				},
				new Function2<Boolean, List<Facility>,Unit>(){
					@Override
					public Unit invoke(Boolean isLandData, List<Facility> items) {

						// Read on arrival, so a park switch made while the request ran is taken
						// into account.
						Boolean isCurrentLand = Config.isLand();

						app.endLoading();
						isFinishedLoadingData = true;
						if(getUserVisibleHint()) {
							//リストアイテムアニメーションを有効にする
							LayoutTransition transition = new LayoutTransition();
							transition.enableTransitionType(LayoutTransition.CHANGING);
							lv.setLayoutTransition(transition);

							//データのパークが現在選択中のパークと一致する場合のみ反映する
							if(isLandData && isCurrentLand || !isLandData && !isCurrentLand) {
								setAdapter(items);
							}
						}
						return null;
					}
				},
				new Function1<Throwable, Unit>() {
					@Override
					public Unit invoke(Throwable error) {
						// A visible page gets a dialog when this error ends the pending load, and
						// a toast when a callback already ended it.
						if(getUserVisibleHint()) {
							if (!isFinishedLoadingData) {
								app.endLoading();
								isFinishedLoadingData = true;
								app.showNetworkFailedDialog(getActivity());
							} else {
								app.showNetworkFailedToast(getActivity());
							}
						} else if (!isFinishedLoadingData) {
							// A hidden page still ends its pending load, so later loads run.
							app.endLoading();
							isFinishedLoadingData = true;
						}
						return null;
					}
				}
		);
	}

	/**
	 * Cleared once a tap starts the detail screen and set again in onResume, so quick double taps
	 * open one detail screen.
	 */
	boolean canSelectListItem = true;
	/**
	 * The click listener is set only along with a new adapter. It reads the adapter field, so it
	 * sees the data swapped in by resetData.
	 */
	private void setAdapter(List<Facility> items){
		if(adapter != null && lv != null && adapter.equals(lv.getAdapter())){
			adapter.resetData(items);
		} else {
			adapter = new ShowListAdapter(getActivity(), items);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Facility item = adapter.getItem(position);

					Intent intent = new Intent();
					intent.setClass(getActivity(), DetailActivity.class);
					// The detail screen gets the facility's link under the key url.
					intent.putExtra("url", item.realmGet$link_url());
					if(canSelectListItem) {
						startActivity(intent);
						canSelectListItem = false;
					}
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is hidden at once; a pending load makes loadShowData return without a
		// new request.
		mSwipeRefreshLayout.setRefreshing(false);
		if (!isLoading) {
			loadShowData();
		}
	}

	@Override
	public void onPause() {
		// The banner is paused with the page and resumed in onResume.
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		canSelectListItem = true;
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// The banner is released with the fragment; onCreateView also destroys an earlier banner
		// when the views are built again.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
