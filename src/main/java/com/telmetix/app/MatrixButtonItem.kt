/*
 * Lazy-list button that only sets the shared matrixOpen flag to true; showing anything is left to
 * code that observes that state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiOutlinedButton

@Composable
fun LazyItemScope.MatrixButtonItem(matrixOpen: MutableState<Boolean>) {
    KobiOutlinedButton(
        onClick = { matrixOpen.value = true }
    ) { Text("Matris kombinasyonları") }
}
