/*
 * Stand-in for the interface that Realm's annotation processor generates for Facility
 * (io.realm): one getter and one setter per field.
 */
package io.realm;

public interface jp_torrivan_tdl_model_object_FacilityRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$order();
    void realmSet$order(String value);
    String realmGet$park();
    void realmSet$park(String value);
    String realmGet$f_type();
    void realmSet$f_type(String value);
    String realmGet$area_id();
    void realmSet$area_id(String value);
    String realmGet$area_name();
    void realmSet$area_name(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$summary();
    void realmSet$summary(String value);
    String realmGet$standby_time();
    void realmSet$standby_time(String value);
    String realmGet$operating_status();
    void realmSet$operating_status(String value);
    String realmGet$operating_status_cd();
    void realmSet$operating_status_cd(String value);
    String realmGet$facility_status();
    void realmSet$facility_status(String value);
    String realmGet$fp_flg();
    void realmSet$fp_flg(String value);
    String realmGet$fp_status();
    void realmSet$fp_status(String value);
    String realmGet$schedule();
    void realmSet$schedule(String value);
    String realmGet$lat();
    void realmSet$lat(String value);
    String realmGet$lng();
    void realmSet$lng(String value);
    String realmGet$goods_type();
    void realmSet$goods_type(String value);
    String realmGet$goods();
    void realmSet$goods(String value);
    String realmGet$service_type();
    void realmSet$service_type(String value);
    String realmGet$price();
    void realmSet$price(String value);
    String realmGet$flavors();
    void realmSet$flavors(String value);
    String realmGet$image_url();
    void realmSet$image_url(String value);
    String realmGet$link_url();
    void realmSet$link_url(String value);
    String realmGet$flg_new();
    void realmSet$flg_new(String value);
    String realmGet$upd_original();
    void realmSet$upd_original(String value);
    String realmGet$icon();
    void realmSet$icon(String value);
    String realmGet$next_time();
    void realmSet$next_time(String value);
    String realmGet$facility_status_cd();
    void realmSet$facility_status_cd(String value);
}
