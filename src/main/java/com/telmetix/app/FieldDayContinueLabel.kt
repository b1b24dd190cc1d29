/*
 * Button label chosen by the success state: "Devam et" after a success, otherwise "Verileri
 * yeniden al".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.FieldDayContinueLabel(success: MutableState<Boolean>) {
    Text(if (isSuccess(success)) "Devam et" else "Verileri yeniden al")
}
