/*
 * Shows the order-status picker, the one picker here that accepts stored values outside its eleven
 * known keys.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MarketOrdersStatusItem(
    private val status: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A stored value 'Archived' matches no key, so it is shown as its own label, and choosing
        // it writes 'Archived' back unchanged; a known key like 'Refunded' shows 'İade edildi' and
        // stores the key again.
        val options = listOf("" to "Tümü", "Paid" to "Ödendi", "OnAccount" to "Açık hesap", "OpenAccountPending" to "Açık hesap bekliyor", "PaymentPending" to "Ödeme bekliyor", "PaymentFailed" to "Ödeme başarısız", "PaymentExpired" to "Süresi doldu", "PaymentReviewRequired" to "İnceleniyor", "RefundProcessing" to "İade işleniyor", "Refunded" to "İade edildi", "Cancelled" to "İptal")
        // A status value without a known label is appended to the choices as is
        StringPicker("Sipariş durumu", options.map { it.second } + listOfNotNull(status.value.takeUnless { value -> options.any { option -> option.first == value } }), options.firstOrNull { it.first == status.value }?.second ?: status.value, { label -> status.value = options.firstOrNull { it.second == label }?.first ?: label })
    }
}
