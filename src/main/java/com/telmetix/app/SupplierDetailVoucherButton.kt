/*
 * Adds a full-width button item whose click sets the caller-owned voucher state to true. Resetting
 * that state is left to code outside this class.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.design.KobiOutlinedButton

internal class SupplierDetailVoucherButton(private val voucher: MutableState<Boolean>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val safeScope = scope
        // remember without keys keeps the click lambda from the first composition, so it is not
        // rebuilt on recomposition.
        safeScope.item { KobiOutlinedButton(onClick = remember { { voucher.value = true } }, modifier = Modifier.fillMaxWidth(), content = { Text("Tedarikci makbuz taslagi hazirla") }) }
    }
}
