/*
 * Lazy-list item shown for an empty result, choosing its wording by allRows: one message when
 * allRows is empty, another about search and filter otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.DesktopDevicesEmptyMessage(allRows: List<JsonObject>) {
    Text(if (allRows.isEmpty()) "Bu şubede kayıtlı masaüstü cihazı yok." else "Arama ve filtreye uygun kayıt bulunamadı.")
}
