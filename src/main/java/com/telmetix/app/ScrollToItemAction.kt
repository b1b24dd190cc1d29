/*
 * Launched as a coroutine block by the save click, it animates the contract list to the given item
 * index.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

// Kontrat listesini hedef satıra kaydırır.
internal class ScrollToItemAction(
    private val contractScroll: LazyListState,
    private val target: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        contractScroll.animateScrollToItem(target)
    }
}
