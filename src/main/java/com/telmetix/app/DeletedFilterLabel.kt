/*
 * Picks a label text from one shared boolean state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.DeletedFilterLabel(deletedState: MutableState<Boolean>) {
    // True shows "Aktif fişler", naming the other list.
    Text(if (deletedValue(deletedState)) "Aktif fişler" else "Silinen fişler")
}
