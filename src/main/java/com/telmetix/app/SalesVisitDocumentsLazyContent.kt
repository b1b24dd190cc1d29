/*
 * Fills a lazy list with visit document cards: either an empty-state notice or a section title,
 * then one card per document. An unsynced, uncancelled sale with a positive collected amount also
 * gets a second card for its collection, labelled cash or card by payment method. Tapping any card
 * writes that document's operation into the shared selected state.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId

internal class SalesVisitDocumentsLazyContent(
    private val documents: List<VisitDocument>,
    private val selected: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The two checks are exclusive, so exactly one header item is emitted before the document
        // cards.
        if (documents.isEmpty()) {
            lazyColumn.item { EmptyPanel("Mevcut ziyarete ait doküman yok.") }
        }
        if (documents.isNotEmpty()) {
            lazyColumn.item { SectionTitle("Dokümanlar") }
        }
        // Compose needs item keys to be unique, so no two documents in the list may share an
        // operation.
        lazyColumn.items(
            key = { documents[it].operation },
            count = documents.size,
            contentType = { null },
            itemContent = { index ->
                val document = documents[index]
                val second = document.terms().first().second
                Card(
                    content = {
                        val documentLabel = "${SalesVisitPresentation.label(document.kind)} ${compactVisitNumber(document.number)}"
                        val sfMoney = sfMoney(document.amount)
                        VisitDocumentColumns(
                            second,
                            documentLabel,
                            sfMoney,
                            document.cancelled,
                            document.printed
                        )
                    },
                    modifier = Modifier.fillMaxWidth().clickable(onClick = {
                        selected.value = document.operation
                    })
                )
                val decimal = sDecimal(document.body, "collectedTry")
                // Unsynced, not cancelled sale with a collected amount gets its own collection card
                if (document.kind == "sale" && document.serverId == 0L &&
                    !sBool(document.local, "locallyCancelled") && decimal.signum() > 0
                ) {
                    // A payment method id of 2 picks the card label; any other id falls back to
                    // cash.
                    val s = if (sId(document.body, "paymentMethod") == 2L) {
                        "Kart tahsilat\u0131"
                    } else {
                        "Nakit tahsilat"
                    }
                    // This card writes the same operation into selected as the sale card above it,
                    // so tapping either one selects the same document.
                    Card(
                        content = {
                            VisitDocumentColumns(
                                second,
                                "$s ${compactVisitNumber(document.collectionNumber)}",
                                sfMoney(decimal)
                            )
                        },
                        modifier = Modifier.fillMaxWidth().clickable(onClick = {
                            selected.value = document.operation
                        })
                    )
                }
            }
        )
    }
}
