/*
 * Application subclass that publishes itself as a process-wide singleton in onCreate, starts the
 * ads SDK and sets Realm's default configuration, and offers shared helpers to the rest of the
 * app. It keeps at most one progress dialog at a time through startLoading and endLoading, shows
 * network-failure messages as a dialog or a toast, and reads and writes a launch counter and a
 * review flag in the default SharedPreferences.
 */
package jp.torrivan.tdl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has run, and Config calls it on every access.
     */
    public static App getInstance() {
        return instance;
    }

    // 読み込み中ダイアログ
    private ProgressDialog waitDialog = null;

    /**
     * 読み込み中表示。
     */
    public void startLoading(Activity activity) {
        // A second call while a dialog is held does nothing, so each startLoading needs an
        // endLoading before another dialog can appear.
        if (waitDialog != null) return;
        waitDialog = new ProgressDialog(activity);
        waitDialog.setCancelable(false);
        waitDialog.setMessage(getString(R.string.progress_connect_network));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.show();
    }

    /**
     * 読み込み中終了表示。
     */
    public void endLoading() {
        // A dialog that already closed, with its Activity for one, is only let go, so that
        // startLoading can show the next one.
        if (waitDialog == null) return;
        if (waitDialog.isShowing()) waitDialog.dismiss();
        waitDialog = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //Admob
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        //Realm
        Realm.init(this);
        // When the stored schema no longer matches the model classes, the database file is deleted
        // and recreated empty rather than migrated.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /*
     * ダイアログ
     */

    public void showNetworkFailedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.alert_network_connect_faled_message))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.alert_network_connect_faled_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    public void showNetworkFailedToast(Context context) {
        Toast.makeText(context, R.string.alert_network_connect_faled_message, Toast.LENGTH_LONG).show();
    }

    /*
     * SharedPreferences
     */

    public int getLaunchTimes() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.this);
        // Defaults to 0 before setLaunchTimes has ever written a value.
        return sp.getInt("launchTimes", 0);
    }

    public void setLaunchTimes(int launchTimes) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.this).edit();
        editor.putInt("launchTimes", launchTimes);
        // commit blocks until the value is written to disk, unlike the apply used in Config.
        editor.commit();
    }

    public boolean isReviewRequired() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.this);
        // Defaults to true, so a review counts as required until setReviewRequired(false) is
        // stored.
        return sp.getBoolean("needReview", true);
    }

    public void setReviewRequired(boolean needReview) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.this).edit();
        editor.putBoolean("needReview", needReview);
        editor.commit();
    }
}
