/*
 * Lays out two buttons side by side. The first sets showCorrection to true and the second sets
 * showCancellation to true. Both read the shared posting flag, so neither can be clicked while it
 * is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CashierDetailDialogRowButtons(
    private val showCorrection: MutableState<Boolean>,
    private val showCancellation: MutableState<Boolean>,
    private val posting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // spacedBy puts 8dp between the buttons, and weight(1f) on each one splits the rest of the
        // width evenly between them.
        Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // enabled is read from posting.value during composition, so the
                                // buttons enable again on the next recomposition after posting
                                // turns false.
                                CashierButton(
                                    onClick = { showCorrection.value = true },
                                    modifier = Modifier.weight(1f),
                                    enabled = !posting.value,
                                    content = { Text("Düzeltme") }
                                )
                                CashierButton(
                                    onClick = { showCancellation.value = true },
                                    modifier = Modifier.weight(1f),
                                    enabled = !posting.value,
                                    content = { Text("İptal") }
                                )
                            }
    }
}
