/*
 * Secondary button label: "Kayıtlı planla devam et" when the cached-fallback state is set,
 * otherwise "Şimdi değil".
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.FieldDayFallbackLabel(cachedFallback: MutableState<Boolean>) {
    Text(if (isCachedFallback(cachedFallback)) "Kayıtlı planla devam et" else "Şimdi değil")
}
