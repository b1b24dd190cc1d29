/*
 * Renders a server resource snapshot as lazy-list item content: sample time, CPU and RAM
 * percentages, a memory byte breakdown, application memory and uptime, an optional notice and a
 * disks heading. Values are read from the JSON object through sText, and byte counts are formatted
 * with the context's formatBytes.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

private class ServerResourcesDetailsItem(
    private val data: JsonObject,
    private val context: Context
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // memory is null when the field is absent or not an object; RAM percent then shows an
        // empty string and the byte breakdown line is skipped.
        val memory = data["memory"]?.takeIf { it.isJsonObject }?.asJsonObject
        Text("Son ölçüm · ${formatBranchLocationTime(data.sText("sampledAtUtc"))}")
        ResourcePercent("Sunucu CPU", data.sText("cpuPercent"))
        ResourcePercent("Sunucu RAM", memory?.sText("usedPercent") ?: "")
        memory?.let {
            Text(
                "${context.formatBytes(it.sText("usedBytes"))} kullanılan / " +
                    "${context.formatBytes(it.sText("totalBytes"))} toplam · " +
                    "${context.formatBytes(it.sText("freeBytes"))} boş"
            )
        }
        Text("Uygulama belleği · ${context.formatBytes(data.sText("portalMemoryBytes"))}")
        // Uptime arrives in seconds and is shown as days, hours and minutes.
        data.sText("portalUptimeSeconds").toDoubleOrNull()?.let { it.toLong() / 60 }?.let { minutes ->
            Text("Uygulama çalışma süresi · ${minutes / 1_440}g ${minutes / 60 % 24}sa ${minutes % 60}dk")
        }
        // The notice is shown only when it is not blank.
        data.sText("notice").takeIf { it.isNotBlank() }?.let { Text(it) }
        Text("Diskler", style = MaterialTheme.typography.titleLarge)
        val disks = data.sRows("disks")
        // Only the empty case shows text here; no disk rows are rendered in this item.
        if (disks.isEmpty()) Text("Okunabilir sabit disk bulunamadı.")
    }
}
