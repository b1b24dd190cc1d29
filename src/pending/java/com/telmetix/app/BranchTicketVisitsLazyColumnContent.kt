/*
 * Fills a LazyColumn for one ticket's branch visits from shared Compose state. Items are added in
 * a fixed order: a loading item while busy, an error item, a message item, an empty-state item,
 * and then one card per visit. Each card is built from the same state holders and request context
 * as the list itself, so the cards and the list share that state.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class BranchTicketVisitsLazyColumnContent(
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val rows: MutableState<List<BranchTicketVisit>>,
    private val target: MutableState<BranchTicketVisit?>,
    private val reason: MutableState<String>,
    private val operation: MutableState<String>,
    private val ticket: Long,
    private val identity: MobileSessionScope?,
    private val origin: String,
    private val photo: MutableState<Bitmap?>,
    private val scope: CoroutineScope
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        lazyColumn: LazyListScope
    ) {
        var self = this
        // Loading is shown alongside the other items, not instead of them.
        if (self.busy.value) {
            lazyColumn.item { PremiumLoading() }
        }
        // Read once, so the item lambda keeps this text.
        val errorText = self.error.value

        if (errorText != null) {
            lazyColumn.item(content = {
                BranchTicketVisitsErrorItem(errorText)
                return@item Unit
            })
        }

        val messageText = self.message.value

        if (messageText != null) {
            lazyColumn.item(content = {
                BranchTicketVisitsMessageItem(messageText)
                return@item Unit
            })
        }

        // All three conditions must hold. With rows empty and busy true, only the loading item
        // appears. With an error set, only the error item appears.
        if ((self.rows.value.isEmpty() && !self.busy.value) && self.error.value == null) {
            lazyColumn.item { EmptyState("Ziyaret kaydı yok.") }
        }

        var visits = self.rows.value
        var keyFunction = BranchTicketVisitsScreen.BranchTicketVisitKeyFunction
        // Rows share a single, unspecified content type
        var contentTypeFunction: (BranchTicketVisit) -> Any? = { null }

        // With no key function the lambda stays null, and items falls back to position-based keys.
        var lambda = keyFunction?.let { fn ->
            { idx: Int ->
                fn(visits[idx])
            }
        }

        // Indexes point into visits, the list read from rows when this content was built.
        lazyColumn.items(
            count = visits.size,
            key = lambda,
            contentType = { idx: Int -> contentTypeFunction(visits[idx]) }
        ) { itemIdx: Int ->
            var item = visits[itemIdx]

            Card(
                modifier = Modifier.fillMaxWidth(),
                content = BranchTicketVisitCardContent(
                    item,
                    self.target,
                    self.reason,
                    self.operation,
                    self.ticket,
                    self.identity,
                    self.origin,
                    self.photo,
                    self.scope,
                    self.busy,
                    self.error
                )
            )
        }
    }
}
