/*
 * Wraps the Material 3 Switch and takes its colors from the current theme. When checked, it shows
 * an onPrimary thumb on a primary track. When unchecked, it shows a surface thumb on an
 * onSurfaceVariant track and border.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun KobiToggle(
  checked: Boolean,
  onCheckedChange: ((Boolean) -> Unit)?,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
) {
  val colors = MaterialTheme.colorScheme
  Switch(
    checked = checked,
    onCheckedChange = onCheckedChange,
    modifier = modifier,
    enabled = enabled,
    colors = SwitchDefaults.colors(
      checkedThumbColor = colors.onPrimary,
      checkedTrackColor = colors.primary,
      uncheckedThumbColor = colors.surface,
      uncheckedTrackColor = colors.onSurfaceVariant,
      uncheckedBorderColor = colors.onSurfaceVariant,
    ),
  )
}
