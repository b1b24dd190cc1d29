/*
 * Full-width button whose only effect is to increment the shared refresh counter. The counter gets
 * a new value on every tap, so repeated taps still register when no filter has changed.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiButton

class MobileAgingRefreshButton(
    private val refresh: MutableState<Int>,
) {

    @Composable
    fun LazyItemScope.Content() {
        KobiButton(
            onClick = { refresh.value++ },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Yenile")
        }
    }
}
