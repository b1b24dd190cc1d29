package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telmetix.app.data.NativeModule

// The all-modules list's pieces that NativeModuleListContent names, as NativeModulesScreen draws them.

/** The search field (a search submits the trimmed query and reloads) and the load failure's text. */
@Composable
internal fun NativeModuleHeader(submitted: MutableState<String>, query: MutableState<String>, refresh: MutableIntState, busy: MutableState<Boolean>, error: MutableState<String?>) {
    Column {
        SearchBar(query.value, { query.value = it.take(100) }, "Modül ara") {
            if (!busy.value) {
                submitted.value = query.value.trim()
                refresh.intValue++
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
internal fun NativeModulesEmptyState() =
    Text("Uygun modül bulunamadı.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

internal fun NativeModuleKey(module: NativeModule): Any = module.code.ifBlank { module.id }

/** A module row: a native handler may take its route; the root and home routes leave the list, any other opens the module. */
@Composable
internal fun NativeModuleRow(module: NativeModule, openNative: (String) -> Boolean, back: () -> Unit, selected: MutableState<NativeModule?>, busy: MutableState<Boolean>) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                LinkText(module.title, module.note) {
                    if (!busy.value && !openNative(module.route)) {
                        if (module.route == "/" || module.route.equals("/Home/Index", true)) back() else selected.value = module
                    }
                }
            }
            Badge(module.code)
        }
    }
}
