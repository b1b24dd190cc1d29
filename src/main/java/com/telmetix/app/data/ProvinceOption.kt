/*
 * Pairs a province name with the names of its districts.
 */
package com.telmetix.app.data

data class ProvinceOption(
    val name: String,
    val districts: List<String>,
)
