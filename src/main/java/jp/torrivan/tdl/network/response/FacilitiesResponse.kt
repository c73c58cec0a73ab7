/*
 * Pairs a status string with the list of facility records it carries.
 */
package jp.torrivan.tdl.network.response

data class FacilitiesResponse(val status: String, val results: List<FacilityResponse>)
