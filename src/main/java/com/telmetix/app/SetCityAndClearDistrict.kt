/*
 * Stores the chosen city and resets district to empty, so no district from the previous city
 * remains.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetCityAndClearDistrict(
    private val city: MutableState<String>,
    private val district: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {

        city.value = it

        district.value = ""

    }
}
