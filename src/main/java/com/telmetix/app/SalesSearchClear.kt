/*
 * Clears the search by passing an empty query to the change callback.
 */
package com.telmetix.app

internal class SalesSearchClear(
    private val change: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        change("")
    }
}
