/*
 * Emits fixed Turkish text usable only where a RowScope receiver is available.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OpenShippingLabelText()
{
    Text("Etiketi aç / yazdır")
}
