/*
 * Writes the given string into the shared district state without validation or trimming.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetDistrict(
    private val district: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {

        district.value = it

    }
}
