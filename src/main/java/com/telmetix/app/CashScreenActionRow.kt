/*
 * Renders a full-width row with up to two buttons inside a lazy list item, each shown only when
 * its flag is true. Pressing a button only writes shared state: create becomes true, or operation
 * becomes "transfer", for whoever holds those states to act on.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

class CashScreenActionRow(
    private val canCreate: Boolean,
    private val canTransfer: Boolean,
    private val create: MutableState<Boolean>,
    private val operation: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.Top) {
            // Each button takes weight 1f, so with both flags true they split the row evenly, and
            // with only one flag true that button fills the row.
            if (canCreate) {
                KobiButton(
                    remember { CashScreenCreateClick(create) },
                    Modifier.weight(1f),
                ) { Text("Yeni kasa") }
            }
            if (canTransfer) {
                KobiOutlinedButton(
                    remember { CashScreenTransferClick(operation) },
                    Modifier.weight(1f),
                ) { Text("Transfer") }
            }
        }
    }
}
