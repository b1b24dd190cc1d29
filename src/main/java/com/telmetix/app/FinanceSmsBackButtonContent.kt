/*
 * Back button that shows the ic_back vector at 22 dp and calls back when tapped.
 */
package com.telmetix.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

@Composable
internal fun FinanceSmsBackButton(back: () -> Unit, busy: MutableState<Boolean>) {
    // The button is disabled while financeSmsScreenBusy reports the shared busy state as set.
    TextButton(onClick = back, enabled = !financeSmsScreenBusy(busy)) { Image(ImageVector.vectorResource(R.drawable.ic_back), BackDescription, Modifier.size(22.dp)) }
}
