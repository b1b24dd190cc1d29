/*
 * Bundles the back-navigation arguments into a no-argument function object that passes them
 * unchanged to salesCountReviewBack on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SalesCountReviewBackAction(
    private val id: Long?,
    private val initialId: Long?,
    private val close: () -> Unit,
    private val saving: MutableState<Boolean>,
    private val selected: MutableState<Long?>
) : () -> Unit {
    override fun invoke() = salesCountReviewBack(id, initialId, close, saving, selected)
}
