/*
 * Lazy-list item rendering a payment method picker over paymentOptions, reading and writing the
 * selected method in shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PaymentMethodPickerItem(private val paymentMethod: MutableState<Int>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = SimplePicker("Ödeme yöntemi", paymentOptions, paymentMethod.value, { paymentMethod.value = it })
}
