/*
 * Builds the complete info window for a facility marker on the map, with the facility's image
 * loaded in the background. getInfoWindow looks up the facility by the marker's tag, starts a
 * Glide load into that marker's InfoTarget if no bitmap is cached yet, and then picks a layout
 * builder by facility type. When the bitmap arrives, InfoTarget stores it in images and re-opens
 * the window, so the map calls getInfoWindow again and this time finds the bitmap. The images and
 * targets maps, both keyed by Marker, are the state shared between the adapter and its targets.
 */
package jp.torrivan.tdl.view.main.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.RealmManager;
import jp.torrivan.tdl.model.object.Facility;

/**
 * Map adapter that supplies the whole info-window view for facility markers. A marker's tag must
 * hold the facility's id as a String. Each marker's image is loaded once with Glide and
 * then kept per marker.
 */
public class InfoWindowViewer implements GoogleMap.InfoWindowAdapter {

    /**
     * Used both as the Glide lifecycle owner and to get the LayoutInflater for every window built.
     */
    private Activity activity;

    /**
     * Bitmaps delivered by InfoTarget. A missing entry means the load has not finished or was
     * cleared, and the window then shows the noimage placeholder.
     */
    private final Map<Marker, Bitmap> images = new HashMap<>();

    /**
     * One InfoTarget per marker, created on first need by getTarget and reused on later loads for
     * the same marker.
     */
    private final Map<Marker, Target<Bitmap>> targets = new HashMap<>();

    /**
     * Glide target bound to one marker. Only onResourceReady and onLoadCleared change state; the
     * other callbacks just log.
     */
    class InfoTarget implements Target<Bitmap> {

        Marker marker;

        InfoTarget(Marker marker) {
            this.marker = marker;
            Log.i("InfoWindowAdapter", "InfoTarget");
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            Log.i("InfoWindowAdapter", "onLoadStarted");
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            Log.i("InfoWindowAdapter", "onLoadFailed");
        }

        @Override
        public void onResourceReady(
                @NonNull Bitmap resource,
                @Nullable Transition<? super Bitmap> transition) {
            Log.i("InfoWindowAdapter", "onResourceReady");

            // The bitmap must be stored before showInfoWindow, because re-showing makes the map
            // call getInfoWindow again, which reads images; in the other order it would still see
            // null and start another load.
            images.put(marker, resource);
            marker.showInfoWindow();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            Log.i("InfoWindowAdapter", "onLoadCleared");
            // After removal the next getInfoWindow shows the placeholder and starts a new load if
            // the facility has an image URL.
            images.remove(marker);
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            Log.i("InfoWindowAdapter", "getSize");
            // Glide is told the target is 200x200 at once, so the bitmap is decoded for that size
            // whatever the ImageView's real size.
            cb.onSizeReady(200,200);
        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {
            Log.i("InfoWindowAdapter", "removeCallback");
        }

        @Override
        public void setRequest(@Nullable Request request) {
            Log.i("InfoWindowAdapter", "setRequest");
        }

        @Nullable
        @Override
        public Request getRequest() {
            Log.i("InfoWindowAdapter", "getRequest");
            return null;
        }

        @Override
        public void onStart() {
            Log.i("InfoWindowAdapter", "onStart");

        }

        @Override
        public void onStop() {
            Log.i("InfoWindowAdapter", "onStop");

        }

        @Override
        public void onDestroy() {
            Log.i("InfoWindowAdapter", "onDestroy");

        }
    }

    public InfoWindowViewer(Activity activity) {
        super();
        Log.v("devlog", "InfoWindowViewer.InfoWindowViewer");
        this.activity = activity;

    }

    /**
     * Returning a non-null view here makes the map use it as the whole window, frame included,
     * instead of calling getInfoContents. Every path below returns a non-null view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        /*
         * Markert に設定した Tagから施設情報をDBから取得.
         * Markertから画像用 Bitmapを取得.
         * 表示するViewを決定.
         */

        String facilityId = (String) marker.getTag();
        // A new RealmManager is created on every call and used for a lookup by the id string from
        // the tag.
        RealmManager realmManager = new RealmManager();
        Facility record = realmManager.selectFacility(facilityId);
        Bitmap image = images.get(marker);
        // Loads only when nothing is cached and the URL is non-empty. On the first tap image is
        // null, a load starts and the view gets the placeholder; after onResourceReady the second
        // call finds the bitmap and skips the load.
        if(image==null && record.realmGet$image_url()!=null && !record.realmGet$image_url().isEmpty()) {
            Glide.with(activity).asBitmap().load(record.realmGet$image_url()).into(getTarget(marker));
        }
        /**
         * 1:アトラクション入場方式
         * 2:アトラクションFP方式
         * 3:ショー
         * 4:レストラン
         * 5:ショップ
         * 6:購入
         */
        if( record.realmGet$f_type().equals("1") || record.realmGet$f_type().equals("2")) {
            return getAttractionView(activity,record,image);
        } else if( record.realmGet$f_type().equals("3")) {
            return getShowView(activity,record,image);
        } else if( record.realmGet$f_type().equals("4")) {
            return getRestaurantView(activity,record,image);
        } else if( record.realmGet$f_type().equals("5") || record.realmGet$f_type().equals("6")){
            return getShopView(activity,record,image);
        }

        // Any other type code yields an empty View, so the map shows a blank window rather than
        // its default one.
        return new View(activity);

    }

    /**
     * Lazily creates the marker's target and remembers it, so a marker always gets the same target
     * instance.
     */
    private Target<Bitmap> getTarget(Marker marker) {
        Target<Bitmap> target = targets.get(marker);
        if(target==null) {
            target = new InfoTarget(marker);
            targets.put(marker,target);
        }
        return target;
    }

    /**
     * Fills the attraction layout with name, update time, status, a colour-coded wait time, the FP
     * status and the image.
     */
    private View getAttractionView(Activity activity, Facility record, Bitmap image) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_marker_attraction,null);
        ((TextView)view.findViewById(R.id.tvTitle)).setText(record.realmGet$name());
        ((TextView)view.findViewById(R.id.tvUpdatedTime)).setText(record.realmGet$upd_original());
        ((TextView)view.findViewById(R.id.tvTag)).setText(record.realmGet$operating_status());

        String waitTime = record.realmGet$standby_time();
        TextView tvWaitTime = view.findViewById(R.id.tvWaitTime);
        // A numeric wait time picks a style: for example "120" gives red text on the red border,
        // "45" red text on the orange border, and "15" black text on the blue border.
        try {
            //waitTimeがintにできるとき、アトラクションの待ち時間が入っているので非表示処理を無視
            int value = Integer.parseInt(waitTime);
            //待ち時間の数値によって背景色と文字色変更
            if(value >= 100){
                tvWaitTime.setTextColor(Color.RED);
                tvWaitTime.setBackgroundResource(R.drawable.borderred);

            }else if(value >= 40){
                tvWaitTime.setTextColor(Color.RED);
                tvWaitTime.setBackgroundResource(R.drawable.borderorange);

            }else{
                tvWaitTime.setTextColor(Color.BLACK);
                tvWaitTime.setBackgroundResource(R.drawable.borderblue);
            }
            // The unit suffix is appended to the original string, not to the parsed number.
            tvWaitTime.setText(waitTime + "分");
            tvWaitTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {

            // Integer.parseInt throws for null, empty or non-numeric text, and the catch covers
            // all of these; INVISIBLE hides the badge but keeps its space in the layout.
            tvWaitTime.setText("");
            tvWaitTime.setVisibility(View.INVISIBLE);
        }

        String fp = record.realmGet$fp_status();
        ImageView ivFP = view.findViewById(R.id.ivFPIcon);
        TextView tvFP=view.findViewById(R.id.tvFP);

        //fp
        if(fp.length() > 0){
            tvFP.setText(record.realmGet$fp_status());
            if(fp.equals("発券終了")) {
                ivFP.setImageResource(R.drawable.icon_fp_no);
            } else {
                ivFP.setImageResource(R.drawable.icon_fp);
            }
            ivFP.setVisibility(View.VISIBLE);
            tvFP.setVisibility(View.VISIBLE);
        }else{
            // GONE removes both FP views from the layout, unlike the wait-time badge.
            ivFP.setVisibility(View.GONE);
            tvFP.setVisibility(View.GONE);
        }

        // Without a cached bitmap the placeholder stays until the reload triggered by
        // onResourceReady.
        ImageView iv = (ImageView)view.findViewById(R.id.ivIcon);
        if(image!=null) {
            iv.setImageBitmap(image);
        } else {
            iv.setImageResource(R.drawable.noimage);
        }

        return view;
    }

    /**
     * Fills the show layout. The schedule colour depends on the current park: pink (229,0,99) for
     * TDL and cyan (56,200,213) for any other park, the same values the filter adapter uses for
     * land and sea.
     */
    private View getShowView(Activity activity, Facility record, Bitmap image) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_marker_show,null);
        ImageView iv = (ImageView)view.findViewById(R.id.ivIcon);
        if(image!=null) {
            iv.setImageBitmap(image);
        } else {
            iv.setImageResource(R.drawable.noimage);
        }
        ((TextView)view.findViewById(R.id.tvTitle)).setText(record.realmGet$name());
        TextView tvSchedule = ((TextView)view.findViewById(R.id.tvSchedule));
        tvSchedule.setText(record.realmGet$schedule());
        if(Config.getPark()==Park.TDL) {
            tvSchedule.setTextColor(Color.rgb(229,0,99));
        } else {
            tvSchedule.setTextColor(Color.rgb(56,200,213));
        }
        ((TextView)view.findViewById(R.id.tvAreaName)).setText(record.realmGet$area_name());
        return view;
    }


    /**
     * Fills the restaurant layout. The standby time is shown as-is, without parsing, and both
     * branches set the same colour and border so a recycled style never carries over.
     */
    private View getRestaurantView(Activity activity, Facility record, Bitmap image) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_marker_restaurant,null);
        ((TextView)view.findViewById(R.id.tvTitle)).setText(record.realmGet$name());
        ((TextView)view.findViewById(R.id.tvOpenTime)).setText(record.realmGet$operating_status());
        ((TextView)view.findViewById(R.id.tvUpdatedTime)).setText(record.realmGet$upd_original());
        TextView tvStandbyTime = ((TextView) view.findViewById(R.id.tvStandbyTime));
        if(record.realmGet$standby_time()!=null && !record.realmGet$standby_time().isEmpty() ) {
            tvStandbyTime.setText(record.realmGet$standby_time());
            tvStandbyTime.setTextColor(Color.BLACK);
            tvStandbyTime.setBackgroundResource(R.drawable.borderblue);
            tvStandbyTime.setVisibility(View.VISIBLE);
        } else {
            tvStandbyTime.setText("");
            tvStandbyTime.setTextColor(Color.BLACK);
            tvStandbyTime.setBackgroundResource(R.drawable.borderblue);
            // GONE collapses the badge when the standby time is null or empty.
            tvStandbyTime.setVisibility(View.GONE);
        }
        ImageView iv = (ImageView)view.findViewById(R.id.ivIcon);
        if(image!=null) {
            iv.setImageBitmap(image);
        } else {
            iv.setImageResource(R.drawable.noimage);
        }
        return view;
    }

    /**
     * Fills the shop layout with image, name, goods and opening status, hiding the status line
     * when it is null or empty.
     */
    private View getShopView(Activity activity, Facility record, Bitmap image) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_marker_shop,null);
        ImageView iv = (ImageView)view.findViewById(R.id.ivIcon);
        if(image!=null) {
            iv.setImageBitmap(image);
        } else {
            iv.setImageResource(R.drawable.noimage);
        }

        ((TextView)view.findViewById(R.id.tvTitle)).setText(record.realmGet$name());
        ((TextView)view.findViewById(R.id.tvDescription)).setText(record.realmGet$goods());
        TextView tvOpenTime = ((TextView)view.findViewById(R.id.tvOpenTime));
        tvOpenTime.setText(record.realmGet$operating_status());
        if(record.realmGet$operating_status()!=null && !record.realmGet$operating_status().isEmpty() ) {
            tvOpenTime.setVisibility(View.VISIBLE);
        } else {
            tvOpenTime.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The map calls this only when getInfoWindow returns null, which none of its paths do.
     */
    @Override
    public View getInfoContents(Marker marker) {
        //これはnullで
        return null;
    }

}
