/*
 * Shows a saved sales hold, with its expected total and sale date, as a column section with two
 * actions that both clear the stored hold. One action moves the hold back into the pending sales
 * list and opens that list. The other asks the server to free the reserved stock. Both run their
 * steps through perform with the shared coroutine scope, busy flag and error state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope

internal class PendingHoldSection(
    private val savedHold: CashierPending,
    private val editable: Boolean,
    private val store: MutableState<CashierPendingStore?>,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val commercialHold: MutableState<CashierPending?>,
    private val showPending: MutableState<Boolean>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
	@Composable
	override fun invoke(columnScope: ColumnScope) {
					// A hold whose basket has no expected total is shown as zero rather than left
					// blank.
					val total = savedHold.basket.expectedTotal ?: BigDecimal.ZERO
					Text("Ayrılan satış · " + cashierMoney(total))
					Text("Satış günü · " + savedHold.basket.offlineSaleDate)
					// Only a hold from the current work day can be taken back into the pending sales.
					CashierButton({
						perform(coroutine, busy, error) {
								// The hold is appended, so any sales already pending keep their
								// order and this one comes last.
								pendingSales.value = pendingSales.value + savedHold
								// checkNotNull throws IllegalStateException while no store is set,
								// so the later steps do not run and the hold stays on screen.
								checkNotNull(store.value).saveCommercialHold(null)
								commercialHold.value = null
								showPending.value = true
							}
					}, enabled = editable && savedHold.basket.offlineSaleDate == workDate()) { Text("Satışı aç") }
					CashierButton({
						perform(coroutine, busy, error) {
								// The server release comes first, so if that call throws, the
								// stored and displayed hold are kept and the user can try again.
								ApiProvider.api.releaseCashierSale(savedHold.key)
								checkNotNull(store.value).saveCommercialHold(null)
								commercialHold.value = null
							}
					}, enabled = editable) { Text("Stoğu serbest bırak") }
				}
}
