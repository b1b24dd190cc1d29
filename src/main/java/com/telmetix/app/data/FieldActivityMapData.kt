/*
 * Groups one day's people, pins and tracks for a map.
 */
package com.telmetix.app.data

data class FieldActivityMapData(
    val day: String,
    val people: List<FieldActivityOption>,
    val pins: List<FieldActivityPin>,
    val tracks: List<FieldActivityTrack>
) {
    val personel get() = people
    val points get() = pins
    /**
     * Filters pins to kind exactly "planned", building a new list on each read.
     */
    val planned get() = pins.filter { it.kind == "planned" }
}
