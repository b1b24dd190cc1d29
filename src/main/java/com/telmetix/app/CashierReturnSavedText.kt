/*
 * Renders lazy-list item content saying return draft number result.id was saved and can be
 * finalized from the sales returns screen.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierReturnResult

internal class CashierReturnSavedText(private val result: CashierReturnResult) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(
            "İade taslağı #${result.id} kaydedildi. Satış İadeleri ekranından kesinleştirilebilir.",
        )
    }
}
