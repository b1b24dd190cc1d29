/*
 * Renders an outlined button that raises sourceDeliveryOpen through SourceDeliveryClick and is
 * disabled while a conversion is running.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiOutlinedButton

@Composable
private fun SourceDeliveryItem(sourceDeliveryOpen: MutableState<Boolean>, converting: MutableState<Boolean>) {
    KobiOutlinedButton({ SourceDeliveryClick(sourceDeliveryOpen) }, enabled = !converting.value) { Text("İrsaliyeden döndür") }
}
