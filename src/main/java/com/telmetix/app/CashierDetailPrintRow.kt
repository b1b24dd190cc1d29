/*
 * Renders a row of two equal-width print buttons for one sale, one for each receipt paper width.
 * Each button takes the server-rendered or locally built receipt HTML and passes it to
 * printServiceDocument. Any failure, whether thrown or reported through the callback, writes one
 * message into the shared error state. Both buttons are disabled while the shared posting flag is
 * true, so a print cannot be started during that state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CashierReceipt

internal class CashierDetailPrintRow(
    private val sale: CashierReceipt,
    private val printContext: Context,
    private val errorDelegate: MutableState<String?>,
    private val postingDelegate: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A width of 58 selects the narrow server HTML, and any other width (here 80) selects
            // the wide one. The width also goes to the local HTML builder and appears in the
            // button label.
            listOf(58, 80).forEach { width ->
                CashierButton(
                    onClick = {
                        val onFailure = {
                            errorDelegate.value = "Fi\u015f yazd\u0131rma penceresi a\u00e7\u0131lamad\u0131."
                        }
                        runCatching {
                            // Prefer the server-rendered HTML for the chosen paper width, else build it locally.
                            val html = (if (width == 58) sale.printHtml?.narrow else sale.printHtml?.wide)
                                ?: cashierReceiptHtml(sale, width)
                            printServiceDocument(
                                printContext,
                                "Sat\u0131\u015f fi\u015fi " + sale.documentNumber,
                                html,
                                null,
                                onFailure,
                            )
                        }.onFailure {
                            onFailure()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !postingDelegate.value,
                ) {
                    Text("Fi\u015f yazd\u0131r \u00b7 " + width + " mm")
                }
            }
        }
    }
}
