/*
 * Shows the attraction list for the park selected in Config, grouped by area, with two buttons to
 * switch parks, pull-to-refresh and a banner ad. Every load goes through loadAttractionData, which
 * uses isFinishedLoadingData so only one request runs at a time. It shows App's loading indicator
 * and passes NetworkManager three callbacks: one applies a list directly, one applies a list only
 * when it matches the selected park, and one handles errors. Results reach setAdapter, which
 * reuses the attached adapter or creates one with click and scroll listeners, then expands every
 * group. Loads start when the page becomes visible, on a park switch and on refresh.
 */
package jp.torrivan.tdl.view.main.attraction;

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

public class AttractionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private LinearLayout layout_ad;
    private AdView adView;
    private ExpandableListView elv;
    private AttractionExpandableListAdapter adapter;
    private boolean isLoading = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button btnLand;
    private Button btnSea;
    /**
     * This is true while no request is pending. It is cleared when a request starts and set again
     * by the callbacks and by a park switch.
     */
    private boolean isFinishedLoadingData = true;

    // 詳細画面の多重起動を防ぐフラグ（onResume で戻す）
    boolean isSelectedListItem = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("kenta","AttractionFragment.onCreateView");
        rootView = inflater.inflate(R.layout.fragment_expandable, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        // Registering this fragment routes swipe gestures to onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        btnLand = (Button) rootView.findViewById(R.id.btnLand);
        btnSea = (Button) rootView.findViewById(R.id.btnSea);

        btnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the park already selected does nothing. Otherwise the park is set first,
                // so the header colors drawn by updateHeaderView match the new choice.
                if (!Config.isLand()) {
                    Config.setPark(Park.TDL);
                    // A load still pending for the other park does not hold back this one.
                    isFinishedLoadingData = true;
                    loadAttractionData();
                    updateHeaderView();
                }
            }
        });

        btnSea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.isLand()) {
                    Config.setPark(Park.TDS);
                    // Same steps as the land button, for the sea park.
                    isFinishedLoadingData = true;
                    loadAttractionData();
                    updateHeaderView();
                }
            }
        });

        // AdMob
        // A view made again releases the banner of the one before.
        if (adView != null) adView.destroy();
        // A new banner is built for each view and added to that view's ad container, then an ad
        // request starts loading it.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        adView.setAdSize(AdSize.BANNER);
        layout_ad =  (LinearLayout) rootView.findViewById(R.id.layout_ad);
        layout_ad.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        elv = (ExpandableListView) rootView.findViewById(R.id.elv);

        // Loading happens here when the fragment is already visible as its view is created,
        // because setUserVisibleHint may have run earlier, while rootView was still null, and
        // skipped the load.
        if(getUserVisibleHint()) {
            loadAttractionData();
            updateHeaderView();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null rootView means onCreateView has not run yet, so the buttons and list do not
        // exist. Loading then waits for onCreateView.
        if (isVisibleToUser && rootView != null) {
            Log.d("kenta","AttractionFragment.setUserVisibleHint yes view");
            updateHeaderView();
            loadAttractionData();
        }else {
            Log.d("kenta","AttractionFragment.setUserVisibleHint but no view");
        }
    }

    private void updateHeaderView() {
        Log.d("kenta","AttractionFragment.updateHeaderView");
        // The selected park's button gets its tint as background with white text. The other button
        // gets a white background with its tint as text color.
        if (Config.isLand()) {
            btnLand.setBackgroundResource(R.color.tint_land);
            btnLand.setTextColor(getActivity().getColor(R.color.header_white));
            btnSea.setBackgroundResource(R.color.header_white);
            btnSea.setTextColor(getActivity().getColor(R.color.tint_sea));
        }else {
            btnLand.setBackgroundResource(R.color.header_white);
            btnLand.setTextColor(getActivity().getColor(R.color.tint_land));
            btnSea.setBackgroundResource(R.color.tint_sea);
            btnSea.setTextColor(getActivity().getColor(R.color.header_white));
        }

        // tab の表示を更新
        FragmentActivity activity = getActivity();
        // Tabs are refreshed only when the host is MainActivity, and getActivity can be null once
        // the fragment is detached.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateTabLayout();
        }
    }

    private void loadAttractionData() {
        Log.v("kenta","AttractionFragment.loadAttractionData");
        // A second call while a request is pending returns at once. Park switches reset the flag
        // first, so a switch always starts a load.
        if (!isFinishedLoadingData) return;
        isFinishedLoadingData = false;
        final App app = App.getInstance();
        // Every path that clears the flag also ends this indicator later, in a callback.
        app.startLoading(getActivity());
        NetworkManager networkManager = new NetworkManager();
        networkManager.updateAttraction(
                new Function1<List<Facility>, Unit>() {
                    @Override public Unit invoke(List<Facility> facilities) {
                        // Removes any transition left by an earlier update, so this list swap is
                        // not animated.
                        elv.setLayoutTransition(null);
                        app.endLoading();
                        isFinishedLoadingData = true;
                        // This result is applied whatever the selected park or the page's
                        // visibility.
                        setAdapter(facilities);
                        return null;
                    }
                },
                new Function2<Boolean, List<Facility>, Unit>() {
                    // Loading ends either way. This result is applied only while visible, and only
                    // when it belongs to the currently selected park. A late result for the other
                    // park is discarded.
                    @Override public Unit invoke(Boolean isLandResult, List<Facility> facilities) {
                        boolean isLandSelected = Config.isLand();
                        app.endLoading();
                        isFinishedLoadingData = true;
                        // A hidden page skips the update but has already ended its load above.
                        if (getUserVisibleHint()) {
                            // change transition when updated item
                            LayoutTransition lt = new LayoutTransition();
                            lt.enableTransitionType(LayoutTransition.CHANGING);
                            lt.setDuration(LayoutTransition.CHANGING, 2000);
                            elv.setLayoutTransition(lt);
                            // The condition is the same as isLandResult == isLandSelected.
                            // Example: a land result (true) while sea is selected (false) gives
                            // false, so the list stays as it was.
                            if (isLandResult && isLandSelected || !isLandResult && !isLandSelected) {
                                setAdapter(facilities);
                            }
                        }
                        return null;
                    }
                },
                // Exception 発生時
                new Function1<Throwable, Unit>() {
                    @Override public Unit invoke(Throwable e) {
                        if (getUserVisibleHint()) {
                            // A flag that is already true means the load has already ended,
                            // through another callback or a park switch, so only a short toast
                            // appears. Otherwise the load is ended here and a dialog is shown.
                            if (isFinishedLoadingData) {
                                app.showNetworkFailedToast(getActivity());
                            } else {
                                app.endLoading();
                                isFinishedLoadingData = true;
                                app.showNetworkFailedDialog(getActivity());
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

    private void setAdapter (List<Facility> newData) {
        // The adapter is reused only if it is still the one attached to the list, and resetData
        // then keeps the existing listeners. A new adapter gets fresh click and scroll listeners.
        if (adapter != null && elv != null && adapter.equals(elv.getExpandableListAdapter())) {
            adapter.resetData(newData);
        } else {
            adapter = new AttractionExpandableListAdapter(getActivity(), newData);
            elv.setAdapter(adapter);
            createOnChildClickListener(adapter, elv);
            createOnScrollListener(elv);
        }
        // 全グループを明示的に展開させる
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elv.expandGroup(i);
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        Log.v("kenta","AttractionFragment.onResume");
        super.onResume();
        // Reopens the detail guard after returning, so the next tap can start DetailActivity
        // again.
        isSelectedListItem = true;
        adView.resume();
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before its view was ever created.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    //Refresh 時の処理
    @Override
    public void onRefresh(){
        // The swipe spinner stops at once, and App's loading indicator shows progress instead.
        mSwipeRefreshLayout.setRefreshing( false );
        if (!isLoading) loadAttractionData();
    }

    // リストクリック時のリスナー設定
    private ExpandableListView createOnChildClickListener (final AttractionExpandableListAdapter adapter, ExpandableListView elv) {
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,  int groupPosition,
                                        int childPosition, long id) {

                // create object
                Facility it = adapter.getChild(groupPosition, childPosition);
                // The detail screen receives the facility's link under the key "url".
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // put arguments for url.
                intent.putExtra("url", it.realmGet$link_url());

                // start next activity
                if (isSelectedListItem) {
                    // The flag is cleared after the first start, so rapid taps open only one
                    // detail screen until onResume sets it back.
                    startActivity(intent);
                    isSelectedListItem = false;
                }

                // Returning false leaves the click marked as not handled.
                return false;
            }
        });
        return elv;
    }

    // リスト先頭が表示されている時だけスワイプ更新を有効にするリスナー
    private ExpandableListView createOnScrollListener (ExpandableListView elv) {
        elv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list counts as scrolled to the top, so refresh stays possible.
                if(absListView.getChildCount() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    // Refresh
                    if(absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0).getTop() == absListView.getPaddingTop()) {
                        // Refresh is enabled only when the first item is shown and its top sits
                        // exactly at the top padding, meaning the list is scrolled fully up. Any
                        // offset disables refresh, so an upward swipe scrolls the list instead.
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                    if (absListView.getLastVisiblePosition() == totalItemCount - 1) {
                        int last = absListView.getChildAt(absListView.getChildCount() - 1).getBottom();
                        int bottom = absListView.getBottom();
                        int padding = absListView.getPaddingBottom();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
        return elv;
    }
}
