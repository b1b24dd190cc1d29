/*
 * Shows the ERP integration-status picker, mapping stored keys such as 'WaitingForConfiguration'
 * to labels and back.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MarketOrdersIntegrationItem(
    private val integration: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val options = listOf("" to "Tümü", "Completed" to "Tamamlandı", "Processing" to "İşleniyor", "Failed" to "Başarısız", "Pending" to "Bekliyor", "WaitingForConfiguration" to "Yapılandırma bekliyor")
        // Unlike the status item, a value outside these six keys makes first throw
        // NoSuchElementException; the empty key shows 'Tümü'.
        val currentIntegrationLabel = options.first { it.first == integration.value }.second
        StringPicker("ERP durumu", options.map { it.second }, currentIntegrationLabel, { label -> integration.value = options.first { it.second == label }.first })
    }
}
