/*
 * Holds one facility record with every value kept as a string, and turns it into the model
 * Facility by copying each property across unchanged. The fields are mutable vars, so a record can
 * be edited before conversion, but the copy made by toFacility does not follow later
 * reassignments.
 */
package jp.torrivan.tdl.network.response

open class FacilityResponse(
    var id: String,
    var order: String,
    var park: String,
    var f_type: String,
    var area_id: String,
    var area_name: String,
    var name: String,
    var summary: String,
    var standby_time: String,
    var operating_status: String,
    var operating_status_cd: String,
    var facility_status: String,
    var fp_flg: String,
    var fp_status: String,
    var schedule: String,
    var lat: String,
    var lng: String,
    var goods_type: String,
    var goods: String,
    var service_type: String,
    var price: String,
    var flavors: String,
    var image_url: String,
    var link_url: String,
    var flg_new: String,
    var upd_original: String,
    var icon: String,
    var next_time: String,
    var facility_status_cd: String
) {
    /**
     * Builds a fresh Facility through its no-argument constructor and assigns all 29 constructor
     * properties by name, so no value is parsed, trimmed or converted; lat and lng, for example,
     * stay strings. Any property added to this class must also be assigned here, or the Facility
     * keeps the value its constructor gave it.
     */
    fun toFacility(): jp.torrivan.tdl.model.`object`.Facility {
        val facility = jp.torrivan.tdl.model.`object`.Facility()
        facility.id = this.id
        facility.order = this.order
        facility.park = this.park
        facility.f_type = this.f_type
        facility.area_id = this.area_id
        facility.area_name = this.area_name
        facility.name = this.name
        facility.summary = this.summary
        facility.standby_time = this.standby_time
        facility.operating_status = this.operating_status
        facility.operating_status_cd = this.operating_status_cd
        facility.facility_status = this.facility_status
        facility.fp_flg = this.fp_flg
        facility.fp_status = this.fp_status
        facility.schedule = this.schedule
        facility.lat = this.lat
        facility.lng = this.lng
        facility.goods_type = this.goods_type
        facility.goods = this.goods
        facility.service_type = this.service_type
        facility.price = this.price
        facility.flavors = this.flavors
        facility.image_url = this.image_url
        facility.link_url = this.link_url
        facility.flg_new = this.flg_new
        facility.upd_original = this.upd_original
        facility.icon = this.icon
        facility.next_time = this.next_time
        facility.facility_status_cd = this.facility_status_cd
        return facility
    }
}
