/*
 * Shows a paged list of news items for the configured park, fetched as JSON over HTTP, with a
 * banner ad below it. Page 1 is loaded when the view is created while visible, whenever the
 * fragment becomes visible again, and on pull-to-refresh; each page-1 load builds a fresh
 * NewsListAdapter and sets the tap and scroll listeners. Scrolling until the last row is fully
 * shown requests page 2, whose items are appended to that adapter. A progress dialog held in a
 * static field spans each load, and isLoading stops pull-to-refresh from starting a second one.
 * Tapping a row opens DetailActivity with a URL built from the item's id.
 */
package jp.torrivan.tdl.view.main.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.torrivan.tdl.App;
import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.Http;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.StringResponseHandler;
import jp.torrivan.tdl.model.NewsData;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.view.detail.DetailActivity;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  private static final String TAG = "ShowFragment";
  /**
   * Used as both the width and the height in the query built by generateThumbnailUrl.
   */
  private static final int THUMBNAIL_SIZE = 107;

  private View rootView;
  private Context context;
  private LinearLayout layout_ad;
  private AdView adView;
  private NewsListAdapter adapter;

  /**
   * Static, so one dialog is shared by every instance of this fragment; null means none is
   * showing.
   */
  private static ProgressDialog waitDialog;

  /**
   * True from the start of getJsonData until its response handler finishes; onRefresh checks it
   * and skips starting another load.
   */
  private boolean isLoading = false;
  /**
   * Cleared by a row tap and set again in onResume, so only one DetailActivity starts per visit to
   * the list.
   */
  private boolean canSelectListItem = true;
  private SwipeRefreshLayout mSwipeRefreshLayout; //スワイプリフレッシュ

  /**
   * Set once page 2 is requested and never cleared in this class, so page 2 is fetched at most
   * once per fragment instance.
   */
  private boolean isPage2Loaded = false;

  /**
   * Does nothing while a dialog is already showing, so overlapping loads keep a single spinner.
   */
  private void startDialog() {
    if (waitDialog != null) {
      return;
    }
    waitDialog = new ProgressDialog(getActivity());
    waitDialog.setCancelable(false); // 処理中にキャンセルさせない
    waitDialog.setMessage(getString(R.string.progress_connect_network));
    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    waitDialog.show();
  }

  /**
   * Overlapping loads share the dialog, so the first to end closes it and the others find none.
   * Clearing it lets the next startDialog build a fresh dialog.
   */
  private void endDialog() {
    if (waitDialog == null) {
      return;
    }
    waitDialog.dismiss();
    waitDialog = null;
  }


  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = getActivity();

    rootView = inflater.inflate(R.layout.fragment_news, container, false);

    // スワイプリフレッシュ
    mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipelayout);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    // Pull-to-refresh stays off until the scroll listener finds the list at its very top, so a
    // downward swipe in the middle of the list scrolls instead of reloading.
    mSwipeRefreshLayout.setEnabled(false);

    // Ad
    // A view made again releases the banner of the one before.
    if (adView != null) adView.destroy();
    adView = new AdView(getActivity());
    adView.setAdUnitId(getString(R.string.ad_unit_id));
    adView.setAdSize(AdSize.BANNER);
    layout_ad = (LinearLayout)rootView.findViewById(R.id.layout_ad);
    layout_ad.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    // 初回データ取得
    if (getUserVisibleHint()) {
      getJsonData(1);
    }

    return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reloads page 1 on every switch to visible, but only after onCreateView has inflated the view
    // that the response handler fills.
    if (isVisibleToUser) {
      if (rootView != null) {
        getJsonData(1);
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private void getJsonData(final int pageNum) {
    startDialog();
    isLoading = true;

    final Http.Request request = new Http.Request();

    // The park value follows Config.getPark(): tdl for Park.TDL, tds for any other park, so page 3
    // of the other park ends in ?page=3&park=tds.
    if (Config.getPark() == Park.TDL) {
      request.url = getString(R.string.info_json_url) + "?page=" + String.valueOf(pageNum) + "&park=tdl";
    } else {
      request.url = getString(R.string.info_json_url) + "?page=" + String.valueOf(pageNum) + "&park=tds";
    }

    Http.request(request, new StringResponseHandler() {
      @Override public void onFinish(Http.Response response) {
        // A fragment that has left its activity only ends the load.
        if (getActivity() == null) {
          endDialog();
          isLoading = false;
          return;
        }
        // A missing response and any status other than 200 both close the dialog, show the app's
        // network-failure dialog and end the load without touching the list.
        if (response == null) {
          endDialog();
          ((App)NewsFragment.this.getActivity().getApplication()).showNetworkFailedDialog(
              NewsFragment.this.getActivity());
          isLoading = false;
          return;
        } else if (response.code != 200) {
          endDialog();
          ((App)NewsFragment.this.getActivity().getApplication()).showNetworkFailedDialog(
              NewsFragment.this.getActivity());
          isLoading = false;
          return;
        }
        String responseStr = (String)response.value;
        List<NewsData> newsList = new ArrayList<>();

        try{
          JSONObject json = new JSONObject(responseStr);
          JSONArray datas = json.getJSONArray("data");

          for (int i = 0; i < datas.length(); i++) {
            NewsData data = new NewsData();
            JSONObject dataObj = datas.getJSONObject(i);
            if(dataObj != null) {
              data.setId(dataObj.getString("id"));
              data.setTitle(dataObj.getString("title"));
              data.setImageUrl(dataObj.getString("img_url1"));
              data.setIssueDate(dataObj.getString("issue_date"));
              data.setThumbnailUrl(data.getImageUrl());
            }
            newsList.add(data);

            // Later pages go straight into the adapter built by page 1, so page 1 must have
            // succeeded before another page loads; page-1 items only collect in newsList here.
            if (pageNum == 1) {
            } else {
              adapter.add(data);
            }
          }

          // Each page-1 load replaces the adapter, which drops any appended page-2 rows, and sets
          // both listeners again.
          if (pageNum == 1) {
            //一覧の表示 初回ロード時のみ
            final ListView lvApplist = (ListView)rootView.findViewById(R.id.list);

            //CustomAdapterを生成する
            adapter = new NewsListAdapter(getActivity(), 0, newsList);

            //生成したAdapterをListViewにセットする
            lvApplist.setAdapter(adapter);

            lvApplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!canSelectListItem) return;
                canSelectListItem = false;  //　連続のタップ無効化

                ListView listView = (ListView)parent;
                NewsData data = (NewsData)listView.getItemAtPosition(position);

                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("url", getString(R.string.castel_host_url) + "/p/" + data.getId());

                startActivity(intent);
              }
            });

            // 画面をScrollしたかどうかを判定する為
            lvApplist.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has nothing to scroll past, so refresh is enabled.
                if (view.getChildCount() == 0) {
                  mSwipeRefreshLayout.setEnabled(true);
                } else {
                  // Refresh is enabled only when row 0 is shown and its top sits exactly at the
                  // list's top padding, that is, scrolled fully up.
                  if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() == view.getPaddingTop()) {
                    mSwipeRefreshLayout.setEnabled(true);
                  } else {
                    mSwipeRefreshLayout.setEnabled(false);
                  }

                  // Page 2 is requested when the last row is visible and its bottom lies inside
                  // the padded list area; the flag set right after keeps later scroll events from
                  // repeating it.
                  if (view.getLastVisiblePosition() == totalItemCount - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getBottom() - view.getPaddingBottom()) {
                    if (!isPage2Loaded)  {
                      getJsonData(2);
                      isPage2Loaded = true;
                    }
                  }
                }
              }
            });
          }

        }catch( JSONException e){
          // A malformed body is only logged and the dialog still closes below; on page 1 no
          // adapter or listeners are set, while on page 2 the items parsed before the error stay
          // added.
          e.printStackTrace();
        }
        endDialog();

        isLoading = false;
      }
    });
  }

  private String generateThumbnailUrl(String url) {
    StringBuilder buf = new StringBuilder();
    buf.append("https://thumbnail.example/cover?url=");
    URLCodec uc = new URLCodec("UTF-8");
    String encoded = null;
    try {
      encoded = uc.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    if (encoded != null) {
      buf.append(encoded);
    }
    buf.append("&w=" + THUMBNAIL_SIZE + "&h=" + THUMBNAIL_SIZE);
    return new String(buf);
  }

  @Override
  public void onRefresh() {
    // The spinner is hidden at once because the progress dialog from getJsonData shows the load
    // instead; a pull during a running load does nothing more.
    mSwipeRefreshLayout.setRefreshing(false); // indicatorを非表示
    if (!isLoading) {
      getJsonData(1);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Allows row taps again, since the click listener blocks them after opening DetailActivity.
    canSelectListItem = true;
  }
}
