/*
 * Renders a readiness heading and one line per readiness item. When the form carries a store URL,
 * it also adds a button that opens the URL in another app. A failed launch is reported through the
 * shared error state.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.MarketSettingsForm

@Composable
internal fun LazyItemScope.MarketSettingsReadinessItem(
    data: MarketSettingsForm,
    context: Context,
    errorState: MutableState<String?>,
) {
    Text("Yayına hazırlık", style = MaterialTheme.typography.titleMedium)
    // Each item is shown as "label · detail"; with no items, only the heading appears.
    data.readiness.items.forEach { item ->
        Text("${item.label} · ${item.detail}")
    }
    data.storeUrl?.let { storeUrl ->
        TextButton(
            onClick = {
                // Only web links are opened.
                val uri = Uri.parse(storeUrl)
                if (uri.scheme in setOf("https", "http")) {
                    // startActivity throws when no installed app can handle the link, so the
                    // failure is caught and becomes an error message.
                    runCatching {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                uri,
                            ),
                        )
                    }.onFailure { errorState.value = "Mağaza bağlantısı açılamadı." }
                }
            },
        ) { Text("Mağazayı aç") }
    }
}
