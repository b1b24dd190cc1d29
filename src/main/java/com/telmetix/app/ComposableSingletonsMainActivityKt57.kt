/*
 * Emits constant Turkish text in semibold weight, coloured by the dashboardHighlight value, for
 * use inside row content.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.ForgotPasswordLabel()
{
    Text("Şifremi unuttum", color = dashboardHighlight, fontWeight = FontWeight.SemiBold)
}
