/*
 * Shows the restaurants of the park selected in Config as an expandable list with every group
 * opened, plus Land/Sea switch buttons and a banner ad. A load starts when the view is made while
 * visible, when the page becomes visible, on a park switch, or on swipe refresh. Every load goes
 * through loadRestaurantData, where the isFinishedLoadingData flag lets only one request run at a
 * time. NetworkManager answers through three callbacks: stored data, fresh data tagged with its
 * park, and failure. The stored-data and fresh-data callbacks end in setAdapter, which fills or
 * reuses the list adapter.
 */
package jp.torrivan.tdl.view.main.restaurant;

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

/**
 *  レストラン一覧を表示するフラグメント。
 *  ランド・シーの切替ボタンを持つ
 */

public class RestaurantFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Container for the banner; the AdView is added to it in onCreateView.
     */
    private LinearLayout layout_ad;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AdView adView;

    private ExpandableListView elv;

    private RestaurantExpandableListAdapter adapter;

    private Button btnLand;
    private Button btnSea;

    private View rootView;
    private boolean isLoading = false;

    /**
     * True when no restaurant request is pending; loadRestaurantData clears it, and each result
     * callback or a park button sets it again.
     */
    private boolean isFinishedLoadingData = true;

    /**
     * Set false once a detail screen is started and back to true in onResume, so further taps
     * before returning open no more screens.
     */
    boolean canSelectListItem = true;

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
                // 選択中のタブではないなら、タブを切り替える
                if (!Config.isLand()) {
                    // Config holds the selected park, and updateHeaderView and the result
                    // callbacks read it back from there, so it must be set before the load and
                    // header update.
                    Config.setPark(Park.TDL);
                    // A load still pending for the other park does not hold back this one.
                    isFinishedLoadingData = true;

                    loadRestaurantData();
                    updateHeaderView();
                }
            }
        });
        btnSea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択中のタブではないなら、タブを切り替える
                if (Config.isLand()) {
                    Config.setPark(Park.TDS);
                    isFinishedLoadingData = true;

                    loadRestaurantData();
                    updateHeaderView();
                }
            }
        });

        // A view made again releases the banner of the one before.
        if (adView != null) adView.destroy();
        // A new banner is built for each view and placed into layout_ad before its first ad
        // request.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        adView.setAdSize(AdSize.BANNER);

        layout_ad = (LinearLayout) rootView.findViewById(R.id.layout_ad);
        layout_ad.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        elv = (ExpandableListView) rootView.findViewById(R.id.elv);
        // Loads only when the page is visible now; if it becomes visible later, setUserVisibleHint
        // does the load instead.
        if(getUserVisibleHint()) {
            loadRestaurantData();
            updateHeaderView();
        }
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // A null rootView means the views are not made yet, and onCreateView will then do the load
        // itself.
        if(rootView != null && isVisibleToUser) {
            loadRestaurantData();
            updateHeaderView();
        }
    }

    private void updateHeaderView() {
        Log.d("devlog", "RestaurantFragment.updateHeaderView");

        // The selected park's button gets its tint as background with white text, and the other
        // button gets a white background with its own tint as text color.
        if (Config.isLand()) {
            // ヘッダーの色を変化させる
            btnLand.setBackgroundResource(R.color.tint_land);
            btnLand.setTextColor(getActivity().getColor(R.color.header_white));
            btnSea.setBackgroundResource(R.color.header_white);
            btnSea.setTextColor(getActivity().getColor(R.color.tint_sea));
        } else {
            // ヘッダーの色を変化させる
            btnLand.setBackgroundResource(R.color.header_white);
            btnLand.setTextColor(getActivity().getColor(R.color.tint_land));
            btnSea.setBackgroundResource(R.color.tint_sea);
            btnSea.setTextColor(getActivity().getColor(R.color.header_white));
        }

        FragmentActivity activity = getActivity();
        // The hosting activity's tabs are refreshed as well, but only when it is a MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateTabLayout();
        }
    }

    /**
     * レストランデータを取得してリストに反映する。
     */
    private void loadRestaurantData() {

        // データ取得の完了していない状態での多重呼び出しを抑制
        if (!isFinishedLoadingData) {
            return;
        }
        // Cleared before the request starts, so any call made until a callback or a park switch
        // resets it returns at the guard above.
        isFinishedLoadingData = false;
        // The app-wide loading indicator started here is ended in each callback.
        App app = App.getInstance();
        app.startLoading(getActivity());
        NetworkManager networkManager = new NetworkManager();
        networkManager.updateRestaurant(
            // Realmからのデータ取得完了
            new Function1<List<Facility>, Unit>() {
                @Override
                public Unit invoke(List<Facility> results) {
                    // Stored results are shown without checking the park or whether the page is
                    // visible.
                    app.endLoading();
                    isFinishedLoadingData = true;
                    setAdapter(results);
                    return null;
                }
            },
            // データ取得完了（取得データのパークが選択中のパークと一致する場合のみ反映）
            new Function2<Boolean, List<Facility>, Unit>() {
                @Override
                public Unit invoke(Boolean isLandData, List<Facility> results) {
                    // The park is read when the result arrives, not when the request was made.
                    boolean isLand = Config.isLand();
                    app.endLoading();
                    isFinishedLoadingData = true;
                    // 一部のケースではこの処理を省略する(画面への反映処理意味がない場合など)
                    if (!getUserVisibleHint()) {
                        return null;
                    }
                    LayoutTransition l = new LayoutTransition();
                    l.enableTransitionType(LayoutTransition.CHANGING);
                    elv.setLayoutTransition(l);

                    // Applies the results only when their park matches the park selected now. For
                    // example, Land data arriving after a switch to Sea (isLandData true, isLand
                    // false) is dropped.
                    if ((isLandData && isLand) || (!isLandData && !isLand)) {
                        setAdapter(results);
                    }
                    return null;
                }
            },
            // データ取得失敗
            new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // 一部のケースではこの処理を省略する(画面への反映処理意味がない場合など)
                    if (!getUserVisibleHint()) {
                        // A hidden page still ends its pending load, so later loads run.
                        if (!isFinishedLoadingData) app.endLoading();
                        isFinishedLoadingData = true;
                        return null;
                    }
                    // If the flag is already true, a result callback has already ended this load
                    // and data is on screen, so a toast is enough. Otherwise the load ends here
                    // and a dialog is shown.
                    if (isFinishedLoadingData) {
                        app.showNetworkFailedToast(getActivity());
                    } else {
                        app.endLoading();
                        isFinishedLoadingData = true;
                        app.showNetworkFailedDialog(getActivity());
                    }
                    return null;
                }
            });
    }

    private void setAdapter(List<Facility> results) {
        // An adapter still attached to the list is refilled in place. Otherwise a new one is made
        // and attached, and the click and scroll listeners are bound to it.
        if (adapter != null && elv != null && adapter.equals(elv.getExpandableListAdapter())) {
            adapter.resetData(results);
        } else {
            adapter = new RestaurantExpandableListAdapter(getActivity(), results);
            elv.setAdapter(adapter);
            createOnChildClickListener(adapter, elv);
            createOnScrollListener(elv);
        }
        // 最初からすべてのグループを開いた状態で表示する
        for (int i = 0; i < adapter.getGroupCount(); i++){
            elv.expandGroup(i);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment itself, and it is resumed after it in onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();

        canSelectListItem =true;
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
        // The pull spinner is dismissed at once; a request already pending makes
        // loadRestaurantData return without starting another.
        mSwipeRefreshLayout.setRefreshing(false);

        if(!isLoading) {
            loadRestaurantData();
        }
    }

    private ExpandableListView createOnChildClickListener(final RestaurantExpandableListAdapter adapter, ExpandableListView view) {
        view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 選択したリストアイテムの情報を取得および転送
                Facility item = adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The detail screen receives the item's link URL under the key "url".
                intent.putExtra("url", item.realmGet$link_url());

                if (canSelectListItem){
                    startActivity(intent);
                    canSelectListItem = false;
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        return view;
    }

    private ExpandableListView createOnScrollListener(final ExpandableListView view) {
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is enabled only when the list is at its very top: either it is
                // empty, or position 0 is first and its top edge sits at the top padding.
                // Otherwise a pull down would trigger a refresh instead of scrolling the list.
                if (view.getChildCount() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == view.getPaddingTop()) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }

                    // 末尾が見えたら
                    if (view.getLastVisiblePosition() == totalItemCount - 1) {
                        int childCount = view.getChildCount();
                        // 末尾の項目の下端の位置
                        int lastChildBottom = view.getChildAt(childCount-1).getBottom();
                        // リストビューの下端の位置
                        int listBottom = view.getBottom() - view.getPaddingBottom();
                        // スクロールされて全体が見えるなら2項目が一致
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }
        });
        return view;
    }
}
