/*
 * Full-width button whose click raises the shared refresh integer by one, so 3 becomes 4, and
 * readers of that state see a new value on each press.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiOutlinedButton

class CashScreenRefreshButton(
    private val refresh: MutableState<Int>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The third argument is !loading.value, recomputed on each recomposition.
        KobiOutlinedButton(
            remember { { refresh.value++ } },
            Modifier.fillMaxWidth(),
            !loading.value,
        ) { Text("Yenile") }
    }
}
