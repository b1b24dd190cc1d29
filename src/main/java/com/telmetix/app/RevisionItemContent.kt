/*
 * Renders one card of a contract's revision list inside a lazy column. It looks the revision up by
 * index and builds its URL from the contract base URL. The contract, detail, readiness flag and
 * shared state holders pass unchanged to RevisionCardContent.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractRevision
import com.telmetix.app.data.ContractRow

/**
 * One instance holds the data every item needs, so a single object serves every index of the
 * revision list.
 */
internal class RevisionItemContent(
    private val items: List<ContractRevision>,
    private val baseUrl: String,
    private val contract: ContractRow,
    private val model: ContractDetail,
    private val ready: Boolean,
    private val routeState: MutableState<ContractDestination>,
    private val noticeState: MutableState<String?>,
    private val actionState: MutableState<ContractAction?>,
    private val reasonState: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val revision = items[index]
        // For example, baseUrl "api/v1/commercial/contracts/42" with revision id 7 gives
        // "api/v1/commercial/contracts/42/revisions/7".
        val url = "$baseUrl/revisions/${revision.id}"
        Card(Modifier.fillMaxWidth()) {
            RevisionCardContent(
                revision,
                contract,
                model,
                ready,
                routeState,
                noticeState,
                url,
                actionState,
                reasonState
            )
        }
    }
}
