/*
 * Animates the campaign list to the item for a given form section, shifted past the leading items
 * and any visible messages.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToFieldAction(
    private val campaignScroll: LazyListState,
    private val sectionIndex: Int,
    private val messageCount: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // A negative index means no section was found, so nothing scrolls. For example, section 1
        // with one message shown targets item 2 + 1 + 1 = 4.
        if (sectionIndex >= 0) campaignScroll.animateScrollToItem(2 + messageCount + sectionIndex)
    }
}
