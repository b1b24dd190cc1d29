/*
 * Pairs a ticket's JSON with its map coordinate as one stop.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import org.maplibre.android.geometry.LatLng

private data class DailyStop(val ticket: JsonObject, val coordinate: LatLng)
