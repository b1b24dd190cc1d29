/*
 * Fills a lazy list for the route plan dialog: first one header item built from the date, period,
 * frequency and active states, then seven order rows. Both item kinds read and write the same
 * MutableState objects that the caller passed in, so the dialog's values live outside this list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class RoutePlanDialogContent(
    private val dateDelegate: MutableState<String>,
    private val periodDelegate: MutableState<Int>,
    private val frequencyDelegate: MutableState<String>,
    private val canSetActive: Boolean,
    private val activeDelegate: MutableState<Boolean>,
    private val ordersDelegate: MutableState<List<String>>,
) : Function1<LazyListScope, Unit> {
    /**
     * The header is added before the order rows, so it always sits at list index 0.
     */
    override fun invoke(p1: LazyListScope) {
        // A new header builder is created each time this item composes, and it is called at once
        // with the item's scope.
        p1.item(
            content = { RoutePlanDialogHeaderItem(
                dateDelegate, periodDelegate, frequencyDelegate, canSetActive, activeDelegate
            )(this) },
        )
        // One order field per weekday
        p1.items(
            7,
            itemContent = { RoutePlanDialogOrdersItem(ordersDelegate)(this, it) },
        )
    }
}
