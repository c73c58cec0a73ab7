/*
 * Displays the page whose address arrives in the "url" intent extra inside a JavaScript-enabled
 * WebView, with load progress shown in a progress bar driven by the WebChromeClient. onBrowser
 * hands the same URL to an external viewer, and onClick simply finishes the screen. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when the screen turns
 * off. onDestroy also tells the App singleton to end its loading state.
 */
package jp.torrivan.tdl.view.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.torrivan.tdl.App;
import jp.torrivan.tdl.R;

public class DetailActivity extends Activity {
    private String url;

    /*Banner広告*/
    private AdView adView;

    WebView wv;

    WakeLockBroadcastReceiver wakeLockBroadcastReceiver;

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        adView.setAdSize(AdSize.BANNER);

        Intent intent = getIntent();
        // url stays null if the extra is absent, and both loadUrl and onBrowser use this same
        // value.
        url = intent.getStringExtra("url");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebView wv = (WebView) findViewById(R.id.web_detail);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressBarIndeterminateVisibility(false);
            }
        });
        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100: for example, 40 sets the bar to 40 and keeps it
                // visible, while reaching 100 hides it until a later load reports less than 100
                // again.
                if(newProgress>=100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        wv.loadUrl(url);

        // Close the detail screen when the screen turns off
        wakeLockBroadcastReceiver = new WakeLockBroadcastReceiver(this);
        // The same receiver instance is registered with two filters, and a single
        // unregisterReceiver call in onDestroy removes both. Screen on/off broadcasts are
        // delivered only to receivers registered at runtime like this.
        registerReceiver(wakeLockBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(wakeLockBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registration in onCreate; left registered, the receiver
        // would leak this activity.
        unregisterReceiver(wakeLockBroadcastReceiver);
        App.getInstance().endLoading();
        super.onDestroy();
    }

    public void onBrowser(View view) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    class WakeLockBroadcastReceiver extends BroadcastReceiver {
        private Activity listener;

        public WakeLockBroadcastReceiver(Activity listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getAction();

            // Screen-on is received but ignored; only screen-off finishes the activity the
            // receiver was given.
            if (type.equals(Intent.ACTION_SCREEN_ON)) {

            } else if (type.equals(Intent.ACTION_SCREEN_OFF)) {
                listener.finish();
            }
        }
    }
}
