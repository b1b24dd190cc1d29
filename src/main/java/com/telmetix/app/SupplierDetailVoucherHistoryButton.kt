/*
 * Adds a full-width button item whose click sets the caller-owned voucherHistory state to true.
 * Nothing here resets that state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.design.KobiOutlinedButton

internal class SupplierDetailVoucherHistoryButton(
    private val voucherHistory: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val safeScope = scope
        // The keyless remember keeps one click lambda across recompositions of this item.
        safeScope.item { KobiOutlinedButton(onClick = remember { { voucherHistory.value = true } }, modifier = Modifier.fillMaxWidth(), content = { Text("Tedarikci makbuz gecmisi") }) }
    }
}
