/*
 * Shows one contract revision as a padded column with its number and status, date range, price
 * list, payment term, optional submission, decision and rejection lines, and every net unit price.
 * Action buttons appear only while the contract has no closedAtUtc. Status 1 offers managers the
 * SubmitRevision and EditRevision handlers, and status 2 offers approvers ApproveRevision and
 * RejectRevision. Those handlers are built on each render from the shared route, notice, action
 * and reason states. Every button stays disabled until ready is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractRevision
import com.telmetix.app.data.ContractRow
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

internal class ContractRevisionDetails(
    private val revision: ContractRevision,
    private val contract: ContractRow,
    private val model: ContractDetail,
    private val ready: Boolean,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String?>,
    private val revisionPath: String,
    private val action: MutableState<ContractAction?>,
    private val reason: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "Revizyon ${revision.number} · ${revisionStatus(revision.status)}",
                style = MaterialTheme.typography.titleMedium,
            )
            Text("${revision.startsOn} – ${revision.endsOn}")
            // A null id falls back to the customer price list text. An id missing from
            // priceListNames also gives null inside let, so an unknown id 7 shows the same
            // fallback.
            Text(
                "Fiyat listesi · ${revision.priceListId?.let { model.priceListNames[it.toString()] } ?: "Müşterinin fiyat listesi"}",
            )
            // A null term shows the customer term text; 30 renders as "30 gün".
            Text(
                "Vade · ${revision.paymentTermDays?.let { "$it gün" } ?: "Müşteri vadesi"}",
            )
            // Each of these three lines is drawn only when its value is non-null.
            revision.submittedAtUtc?.let {
                Text("Onaya gönderilme · $it")
            }
            revision.decidedAtUtc?.let {
                Text("Karar tarihi · $it")
            }
            revision.rejectionReason?.let {
                Text("Ret açıklaması · $it")
            }
            // The heading appears only when at least one price exists, so an empty list shows
            // neither a heading nor rows.
            if (revision.prices.isNotEmpty()) {
                Text(
                    "KDV hariç birim fiyat",
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            revision.prices.forEach {
                // Names are looked up by the product id's string form, and an unknown id 12 shows
                // as "Ürün #12". toPlainString avoids exponent notation, so 1E+3 prints as 1000.
                Text(
                    "${model.productNames[it.productId.toString()] ?: "Ürün #${it.productId}"} · ${it.unitNetPrice.toPlainString()} ${contract.currencyCode}",
                )
            }
            // A contract with closedAtUtc set shows no buttons here, whatever the user's
            // permissions.
            if (contract.closedAtUtc == null && model.canManage && revision.status == 1) {
                KobiOutlinedButton(
                    onClick = SubmitRevision(revisionPath, revision, action),
                    enabled = ready,
                ) { Text("Onaya Gönder") }
                KobiButton(
                    onClick = EditRevision(contract, revision, route, notice),
                    enabled = ready,
                ) { Text("Revizyonu Aç") }
            }
            if (contract.closedAtUtc == null && model.canApprove && revision.status == 2) {
                KobiButton(
                    onClick = ApproveRevision(revisionPath, revision, action),
                    enabled = ready,
                ) { Text("Yönetici Onayı") }
                KobiOutlinedButton(
                    onClick = RejectRevision(revisionPath, revision, reason, action),
                    enabled = ready,
                ) { Text("Reddet") }
            }
        }
    }
}
