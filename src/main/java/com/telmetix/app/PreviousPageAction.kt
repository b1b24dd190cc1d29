/*
 * Sets the page state to one less than the page captured at construction, so a captured page of 0
 * writes -1.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class PreviousPageAction(
    private val current: Int,
    private val page: MutableIntState
) : () -> Unit {

    override fun invoke() {
        page.intValue = current - 1
    }
}
