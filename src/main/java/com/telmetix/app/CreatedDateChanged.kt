/*
 * Writes each edited created-date string into shared state as given, unchecked.
 */
package com.telmetix.app

private class CreatedDateChanged(
    private val createdDate: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        createdDate.value = it
    }
}
