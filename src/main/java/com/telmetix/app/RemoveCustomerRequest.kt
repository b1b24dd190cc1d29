/*
 * Turns a customer-removal request into a pending confirmation instead of removing at once.
 * Invoking it clears the removal state and stores an action aimed at that customer's remove
 * endpoint, with resetRewards set to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyCustomer

internal class RemoveCustomerRequest(
    private val path: String,
    private val customer: LoyaltyCustomer,
    private val removingState: MutableState<LoyaltyCustomer?>,
    private val confirmationState: MutableState<LoyaltyAction?>,
) : () -> Unit {
    override fun invoke() {
        removingState.value = null

        confirmationState.value = LoyaltyAction(
            "$path/customers/${customer.id}/remove",
            "Kazanımları sıfırla",
            flag("resetRewards", true),
            "Müşteri çıkarılacak ve kalan kazanımları sıfırlanacak."
        )
    }
}
