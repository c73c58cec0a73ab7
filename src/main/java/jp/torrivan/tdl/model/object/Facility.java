/*
 * Holds one park facility record as a Realm-persisted object in which every attribute is a String.
 * createJsonItem builds an unattached instance from a JSON object by pushing each key through the
 * matching realmSet$ method. The realmGet$/realmSet$ pairs implement Realm's proxy interface by
 * reading and writing the public fields directly. On a Realm-managed proxy subclass the
 * constructor first injects the object context, so the same type serves both as a detached value
 * and as a stored row.
 */
package jp.torrivan.tdl.model.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_torrivan_tdl_model_object_FacilityRealmProxyInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施設情報
 */
public class Facility extends RealmObject implements jp_torrivan_tdl_model_object_FacilityRealmProxyInterface {
    /**
     * Primary key of the Realm table, so each stored Facility needs a distinct id; it is also the
     * first key createJsonItem reads.
     */
    @PrimaryKey
    public String id;
    /**
     * All attributes, including order, coordinates and times, are kept as the text the JSON gave,
     * so sorting or arithmetic on them works on strings unless a caller parses them first; for
     * example "10" sorts before "9" in a string comparison.
     */
    public String order;
    public String park;
    public String f_type;
    public String area_id;
    public String area_name;
    public String name;
    public String summary;
    public String standby_time;
    public String operating_status;
    public String operating_status_cd;
    public String facility_status;
    public String fp_flg;
    public String fp_status;
    public String schedule;
    public String lat;
    public String lng;
    public String goods_type;
    public String goods;
    public String service_type;
    public String price;
    public String flavors;
    public String image_url;
    public String link_url;
    public String flg_new;
    public String upd_original;
    public String icon;
    public String next_time;
    public String facility_status_cd;

    /**
     * Realm creates managed instances through a RealmObjectProxy subclass, and for those the
     * constructor injects the object context before any field is touched; a plain new Facility()
     * skips the branch and stays unmanaged.
     */
    public Facility() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies each of the twenty-nine expected keys from the JSON object into a new unmanaged
     * Facility. getString coerces non-string values such as numbers into text, but it throws
     * JSONException for any absent key, so one missing key aborts the whole item and nothing
     * partial is returned.
     */
    public static Facility createJsonItem(JSONObject object) throws JSONException {
        Facility fac = new Facility();
        // Writing through realmSet$ rather than the field keeps these writes on the accessor path
        // that Realm overrides for managed objects; here fac is unmanaged, so each call just
        // stores the string in its field.
        fac.realmSet$id(object.getString("id"));
        fac.realmSet$order(object.getString("order"));
        fac.realmSet$park(object.getString("park"));
        fac.realmSet$f_type(object.getString("f_type"));
        fac.realmSet$area_id(object.getString("area_id"));
        fac.realmSet$area_name(object.getString("area_name"));
        fac.realmSet$name(object.getString("name"));
        fac.realmSet$summary(object.getString("summary"));
        fac.realmSet$standby_time(object.getString("standby_time"));
        fac.realmSet$operating_status(object.getString("operating_status"));
        fac.realmSet$operating_status_cd(object.getString("operating_status_cd"));
        fac.realmSet$facility_status(object.getString("facility_status"));

        fac.realmSet$fp_flg(object.getString("fp_flg"));
        fac.realmSet$fp_status(object.getString("fp_status"));

        fac.realmSet$schedule(object.getString("schedule"));
        fac.realmSet$lat(object.getString("lat"));
        fac.realmSet$lng(object.getString("lng"));

        fac.realmSet$goods_type(object.getString("goods_type"));
        fac.realmSet$goods(object.getString("goods"));
        fac.realmSet$service_type(object.getString("service_type"));
        fac.realmSet$price(object.getString("price"));
        fac.realmSet$flavors(object.getString("flavors"));
        fac.realmSet$image_url(object.getString("image_url"));
        fac.realmSet$link_url(object.getString("link_url"));
        fac.realmSet$flg_new(object.getString("flg_new"));
        fac.realmSet$upd_original(object.getString("upd_original"));
        fac.realmSet$icon(object.getString("icon"));

        fac.realmSet$next_time(object.getString("next_time"));
        fac.realmSet$facility_status_cd(object.getString("facility_status_cd"));
        // The returned object isn't attached to any Realm, so changes to it are not persisted
        // until it is copied into one.
        return fac;
    }

    /**
     * The getters and setters below implement the Realm proxy interface; in this class each one
     * only reads or writes its public field, and a managed proxy subclass overrides them so that
     * access goes to the stored row instead.
     */
    @Override
    public String realmGet$area_id() {
        return area_id;
    }

    @Override
    public String realmGet$area_name() {
        return area_name;
    }

    @Override
    public String realmGet$f_type() {
        return f_type;
    }

    @Override
    public String realmGet$facility_status() {
        return facility_status;
    }

    @Override
    public String realmGet$facility_status_cd() {
        return facility_status_cd;
    }

    @Override
    public String realmGet$flavors() {
        return flavors;
    }

    @Override
    public String realmGet$flg_new() {
        return flg_new;
    }

    @Override
    public String realmGet$fp_flg() {
        return fp_flg;
    }

    @Override
    public String realmGet$fp_status() {
        return fp_status;
    }

    @Override
    public String realmGet$goods() {
        return goods;
    }

    @Override
    public String realmGet$goods_type() {
        return goods_type;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image_url() {
        return image_url;
    }

    @Override
    public String realmGet$lat() {
        return lat;
    }

    @Override
    public String realmGet$link_url() {
        return link_url;
    }

    @Override
    public String realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$next_time() {
        return next_time;
    }

    @Override
    public String realmGet$operating_status() {
        return operating_status;
    }

    @Override
    public String realmGet$operating_status_cd() {
        return operating_status_cd;
    }

    @Override
    public String realmGet$order() {
        return order;
    }

    @Override
    public String realmGet$park() {
        return park;
    }

    @Override
    public String realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$schedule() {
        return schedule;
    }

    @Override
    public String realmGet$service_type() {
        return service_type;
    }

    @Override
    public String realmGet$standby_time() {
        return standby_time;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    @Override
    public String realmGet$upd_original() {
        return upd_original;
    }

    /**
     * Setters assign without checking, so null or empty strings are stored as given; an unmanaged
     * instance needs no transaction for these writes.
     */
    @Override
    public void realmSet$area_id(String area_id) {
        this.area_id = area_id;
    }

    @Override
    public void realmSet$area_name(String area_name) {
        this.area_name = area_name;
    }

    @Override
    public void realmSet$f_type(String f_type) {
        this.f_type = f_type;
    }

    @Override
    public void realmSet$facility_status(String facility_status) {
        this.facility_status = facility_status;
    }

    @Override
    public void realmSet$facility_status_cd(String facility_status_cd) {
        this.facility_status_cd = facility_status_cd;
    }

    @Override
    public void realmSet$flavors(String flavors) {
        this.flavors = flavors;
    }

    @Override
    public void realmSet$flg_new(String flg_new) {
        this.flg_new = flg_new;
    }

    @Override
    public void realmSet$fp_flg(String fp_flg) {
        this.fp_flg = fp_flg;
    }

    @Override
    public void realmSet$fp_status(String fp_status) {
        this.fp_status = fp_status;
    }

    @Override
    public void realmSet$goods(String goods) {
        this.goods = goods;
    }

    @Override
    public void realmSet$goods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    /**
     * This is the only setter that touches the primary-key field, and createJsonItem calls it
     * before setting any other attribute.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$image_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public void realmSet$lat(String lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$link_url(String link_url) {
        this.link_url = link_url;
    }

    @Override
    public void realmSet$lng(String lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$next_time(String next_time) {
        this.next_time = next_time;
    }

    @Override
    public void realmSet$operating_status(String operating_status) {
        this.operating_status = operating_status;
    }

    @Override
    public void realmSet$operating_status_cd(String operating_status_cd) {
        this.operating_status_cd = operating_status_cd;
    }

    @Override
    public void realmSet$order(String order) {
        this.order = order;
    }

    @Override
    public void realmSet$park(String park) {
        this.park = park;
    }

    @Override
    public void realmSet$price(String price) {
        this.price = price;
    }

    @Override
    public void realmSet$schedule(String schedule) {
        this.schedule = schedule;
    }

    @Override
    public void realmSet$service_type(String service_type) {
        this.service_type = service_type;
    }

    @Override
    public void realmSet$standby_time(String standby_time) {
        this.standby_time = standby_time;
    }

    @Override
    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    @Override
    public void realmSet$upd_original(String upd_original) {
        this.upd_original = upd_original;
    }
}
