/*
 * Builds a one-line summary of a pin from its personnel name (when the map has one), activity
 * kind, label and time, joined by " · ".
 */
package com.telmetix.app

import com.telmetix.app.data.FieldActivityPin
import org.maplibre.android.geometry.LatLng

private class PinDetailsFormatter(
    private val names: Map<Long, String>,
) : (Pair<FieldActivityPin, LatLng>) -> CharSequence {
    override fun invoke(item: Pair<FieldActivityPin, LatLng>): CharSequence {
        // Only the pin is read; the LatLng half of the pair is ignored.
        val (pin) = item
        // Blank parts are filtered out before joining, so an empty label adds no extra separator.
        return buildList {
            names[pin.personnelId]?.let(::add)
            add(activityKind(pin.kind))
            add(pin.label)
            add(activityTime(pin.atUtc))
        }.filter { it.isNotBlank() }.joinToString(separator = " · ")
    }

}
