/*
 * Removes a customer right away while keeping their remaining rewards. Invoking it clears the
 * removal state. It then calls write on the customer's remove endpoint with resetRewards set to
 * false, along with the shared saving, loading, error, notice and refresh states.
 * RemoveCustomerRequest targets the same endpoint but only queues a confirmation with resetRewards
 * true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyCustomer
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class RemoveCustomerWrite(
    private val path: String,
    private val customer: LoyaltyCustomer,
    private val removingState: MutableState<LoyaltyCustomer?>,
    private val scope: CoroutineScope,
    private val savingState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val errorState: MutableState<String?>,
    private val noticeState: MutableState<String?>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The removal state is cleared before the request starts, so it no longer points at this
        // customer while the write runs.
        removingState.value = null

        write(
            scope = scope,
            savingState = savingState,
            loadingState = loadingState,
            identity = identity,
            origin = origin,
            errorState = errorState,
            noticeState = noticeState,
            refreshState = refreshState,
            path = "$path/customers/${customer.id}/remove",
            body = flag("resetRewards", false),
            success = "Müşteri çıkarıldı, kalan kazanımları korundu."
        )
    }
}
