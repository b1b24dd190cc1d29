/*
 * Clears a search field by sending an empty string to onValueChange.
 */
package com.telmetix.app

internal class SearchFieldClearAction(
    private val onValueChange: Function1<String, Unit>,
) : Function0<Unit> {
    override fun invoke() {
        onValueChange("")
    }
}
