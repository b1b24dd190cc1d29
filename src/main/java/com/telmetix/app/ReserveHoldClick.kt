/*
 * Handles the reserve click by building a basket from the current cashier state, reserving it on
 * the server and saving the result as the single commercial hold. The same random key is sent to
 * reserveCashierSale and kept in the saved hold, so PendingHoldSection can later release that sale
 * by it. After the hold is saved, the cart rows, quote and received amount are cleared for the
 * next sale.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class ReserveHoldClick(
    private val reservedQuote: CashierQuote,
    private val customer: MutableState<CashierOption?>,
    private val warehouse: MutableLongState,
    private val register: MutableLongState,
    private val mixed: MutableState<Boolean>,
    private val payment: MutableIntState,
    private val rows: MutableState<List<CashierRow>>,
    private val campaignIds: MutableState<Set<Long>>,
    private val loyaltyProgram: MutableState<Long?>,
    private val loyaltyUnits: MutableState<String>,
    private val mixedAmounts: MutableState<Map<Int, String>>,
    private val store: MutableState<CashierPendingStore?>,
    private val commercialHold: MutableState<CashierPending?>,
    private val quote: MutableState<CashierQuote?>,
    private val received: MutableState<String>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (() -> Unit) {
	override fun invoke() {
					perform(coroutine, busy, error) {
							// A new UUID is made on each click, so two clicks send two separate
							// reservations.
							val key = UUID.randomUUID().toString()
							val reservedBasket = buildCashierBasket(customer, warehouse, register, mixed, payment,
								rows, campaignIds, loyaltyProgram, loyaltyUnits, mixedAmounts, reservedQuote.grandTotal)
							val reserved = ApiProvider.api.reserveCashierSale(key, reservedBasket)
							val reservedPending = CashierPending(
								key = key,
								basket = reservedBasket.copy(offlineSaleDate = reserved.workDate, useReservation = true),
								reserved = true,
							)
							checkNotNull(store.value).saveCommercialHold(reservedPending)
							commercialHold.value = reservedPending
							// The basket is cleared only after the hold is stored, so a failed
							// reservation or save leaves the cart as it was.
							rows.value = emptyList()
							quote.value = null
							received.value = ""
						}
				}
}
