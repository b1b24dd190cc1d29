/*
 * Holds one latitude and longitude pair, compared by value as a data class.
 */
package com.telmetix.app.data

data class FieldActivityCoordinate(
    val latitude: Double,
    val longitude: Double
)
