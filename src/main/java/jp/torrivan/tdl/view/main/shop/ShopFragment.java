/*
 * Shows the selected park's shops in an expandable list, with a banner ad and two header buttons
 * that switch parks. Loading goes through NetworkManager.updateShop with three callbacks. The
 * isFinishedLoadingData flag is shared by the buttons, refresh, visibility changes and those
 * callbacks, so only one request is pending at a time. Each result goes to setAdapter, which
 * reuses the attached adapter when it can and expands every group. A helper groups a JSON
 * response's facilities by area name.
 */
package jp.torrivan.tdl.view.main.shop;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Non-null once onCreateView has run; setUserVisibleHint checks it to tell whether the views
	 * exist yet.
	 */
	private View rootView;
	private ExpandableListView elv;
	private ShopExpandableListAdapter adapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private boolean isLoading = false;
	//ロードしてデータを取得してるかどうか。
	private boolean isFinishedLoadingData = true;

    private Button btnLand;
    private Button btnSea;

	private AdView adView;
	private LinearLayout layout_ad;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_expandable, container, false);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        btnLand = (Button) rootView.findViewById(R.id.btnLand);
        btnSea = (Button) rootView.findViewById(R.id.btnSea);
	
        btnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Acts only when the other park is selected, so tapping the current park's button
            	// does nothing.
            	if(!Config.isLand()){
	            	Config.setPark(Park.TDL);
	            	// A load still pending for the other park does not hold back this one.
	            	isFinishedLoadingData = true;
	            	loadShopData();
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
	            	loadShopData();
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

        elv = (ExpandableListView) rootView.findViewById(R.id.elv);

        // A visibility hint that came before the view existed was skipped by setUserVisibleHint,
        // so a page that is already visible makes its first load here.
        if(getUserVisibleHint()){
            loadShopData();
            updateHeaderView();
        }

		return rootView;
	}

	/**
	 * Reloads and repaints the header each time the page becomes visible, but only once rootView
	 * is set, since the buttons and list do not exist before then.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && rootView != null){
			loadShopData();
			updateHeaderView();
		}
    }

    /**
     * The selected park's button gets its tint as background with white text, and the other button
     * gets the reverse; a hosting MainActivity is then asked to refresh its tabs.
     */
    private void updateHeaderView(){
		Log.d("devlog", "ShopFragment.updateHeaderView");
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
	 * The first callback shows the list it is given as it is. The second carries a flag for which
	 * park the list belongs to. The third handles errors. Each path that ends the pending load
	 * clears the flag and calls App.endLoading, pairing with startLoading here.
	 */
	private void loadShopData() {

		// While a request is running, any further call from a tab switch or refresh returns here,
		// so only one request runs at a time; a park toggle starts its own.
		if(!isFinishedLoadingData){
			return;
		}
		isFinishedLoadingData = false;

		final App app = App.getInstance();
		app.startLoading(getActivity());

		NetworkManager netMan = new NetworkManager();

		netMan.updateShop(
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

						// Read when the answer arrives, not when the request started, so a park
						// switch made in between is seen.
						Boolean isCurrentLand = Config.isLand();

						app.endLoading();
						isFinishedLoadingData = true;
                    	// A page that is not visible keeps its old list; the next visibility
                    	// change reloads it.
                    	if(getUserVisibleHint()) {
                            //リストアイテムアニメーションを有効にする
                            LayoutTransition transition = new LayoutTransition();
                            transition.enableTransitionType(LayoutTransition.CHANGING);
                            elv.setLayoutTransition(transition);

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
						// On a visible page, an error that ends a pending load shows a dialog; an
						// error after a callback has already ended the load shows only a toast.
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
	 * When the current adapter is still the attached one, only its data is swapped and the
	 * listeners stay. Otherwise a new adapter is attached and gets new click and scroll listeners.
	 * Every group is then opened: with three groups, indices 0, 1 and 2 are expanded.
	 */
	private void setAdapter(List<Facility> items){
		if(adapter != null && elv != null && adapter.equals(elv.getExpandableListAdapter())){
			adapter.resetData(items);
		} else {
			adapter = new ShopExpandableListAdapter(getActivity(), items);
			elv.setAdapter(adapter);
			createOnChildClickListener(adapter, elv);
			createOnScrollListener(elv);
		}

		for (int i = 0; i < adapter.getGroupCount(); i++) {
			elv.expandGroup(i);
		}
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.v("devlog", "ShopFragment.onResume");
		super.onResume();
		canSelectListItem = true;
		adView.resume();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		// The swipe spinner is hidden at once; a load already pending makes loadShopData return
		// without starting a new request.
		mSwipeRefreshLayout.setRefreshing(false);
		if (!isLoading) {
			loadShopData();
		}

	}

	/**
	 * Cleared once a tap starts the detail screen and set again in onResume, so quick repeated
	 * taps open only one detail screen.
	 */
	boolean canSelectListItem = true;
	/**
	 * The listener keeps the adapter it was given, and setAdapter keeps reusing that adapter while
	 * it stays attached. The facility's link goes to the detail screen under the key url.
	 */
	private ExpandableListView createOnChildClickListener(final ShopExpandableListAdapter adapter, ExpandableListView elv) {
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Facility item = adapter.getChild(groupPosition, childPosition);

				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailActivity.class);
				intent.putExtra("url", item.realmGet$link_url());

                if(canSelectListItem) {
                    startActivity(intent);
                    canSelectListItem = false;
                }
				
				return false;
			}
		});
		return elv;
	}

	/**
	 * Lets the swipe-to-refresh gesture start only when the list is empty or scrolled fully to the
	 * top.
	 */
	private ExpandableListView createOnScrollListener(final ExpandableListView view) {
		view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				//リストが空か、最上部までスクロールされた場合
				//SwipeRefreshを有効にする。それ以外は無効にする。
				if (view.getChildCount() == 0) {
					mSwipeRefreshLayout.setEnabled(true);
				} else {
					// The first row scrolled up by 20 pixels with no padding has top -20, not 0,
					// so refresh is turned off.
					if (
							view.getFirstVisiblePosition() == 0 &&
									view.getChildAt(0).getTop() == view.getPaddingTop()
							) {
						mSwipeRefreshLayout.setEnabled(true);
					} else {
						mSwipeRefreshLayout.setEnabled(false);
					}

					// リスト内アイテムが最後までスクロールされたかどうかの判定
					if (view.getLastVisiblePosition() == totalItemCount - 1) {
						final int childCount = view.getChildCount();
						final int position = view.getChildAt(childCount - 1).getBottom();
						final int bottomPosition = view.getBottom() - view.getPaddingBottom();
					}
				}
			}
		});
		return view;
	}

	/**
	 * Returns a map whose titles hold the area names in first-seen order and whose data maps each
	 * name to its facilities. For areas A, B, A, the titles are A and B, with two facilities under
	 * A.
	 */
	private HashMap<String, Object> convertJson(String response) {
		HashMap<String, Object> areaMap = new HashMap<String, Object>();
		List<String> keySet = new ArrayList<String>();
		try {
			JSONObject jObj = new JSONObject(response);
			JSONArray arr = jObj.getJSONArray("results");
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = arr.getJSONObject(i);
				Facility facility = Facility.createJsonItem(jo);

				String category = facility.realmGet$area_name();
				if (!areaMap.containsKey(category)) {
					ArrayList<Facility> list = new ArrayList<Facility>();
					areaMap.put(category, list);
					keySet.add(category);
				}
				
				ArrayList<Facility> l = (ArrayList<Facility>) areaMap.get(category);
				l.add(facility);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("titles", keySet);
		datas.put("data", areaMap);

		return datas;
	}
	
}
