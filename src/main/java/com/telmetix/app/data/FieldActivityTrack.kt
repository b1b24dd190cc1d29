/*
 * Holds one person's coordinate list, keyed by personnel id.
 */
package com.telmetix.app.data

data class FieldActivityTrack(
    val personnelId: Long,
    val coordinates: List<FieldActivityCoordinate>
) {
    val personnel: Long? get() = personnelId
}
