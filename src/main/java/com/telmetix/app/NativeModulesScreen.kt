/*
 * Shows a searchable list of native modules loaded from the API, reloading whenever the session
 * scope, base URL, submitted query or retry counter changes. Typed input and the submitted query
 * are kept apart; search() copies one to the other and bumps the counter, so the effect runs even
 * when the text is unchanged. Choosing a module goes through open(), which may hand it to the
 * caller, go back, or set selected, which swaps the list for a ManagementScreen until cleared. On
 * the first load, an incoming query can open a matching module automatically.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.NativeModule
import java.util.concurrent.CancellationException

@Composable
fun NativeModulesScreen(back: () -> Unit, initialQuery: String = "", pageCodeSearch: Boolean = false, openInitialMatch: Boolean = false, openNative: (String) -> Boolean = { false }) {
    val scope = ApiProvider.currentScope
    val base = ApiProvider.baseURL
    // Keyed on scope and base, so switching session or server starts from fresh state; input is
    // capped at 100 characters, so a 150-character incoming query keeps its first 100.
    val query = remember(scope, base) { mutableStateOf(initialQuery.take(100)) }
    val submitted = remember(scope, base) { mutableStateOf(initialQuery.take(100)) }
    val rows = remember(scope, base) { mutableStateOf(emptyList<NativeModule>()) }
    val selected = remember(scope, base) { mutableStateOf<NativeModule?>(null) }
    val pendingInitialOpen = remember(scope, base, initialQuery) { mutableStateOf(openInitialMatch) }
    // Not keyed, but it starts true so skeletons show before the first load, and the effect sets
    // it again on every run.
    val busy = remember { mutableStateOf(true) }
    val error = remember(scope, base) { mutableStateOf<String?>(null) }
    // Exists only to retrigger the effect: resubmitting identical text leaves submitted.value
    // equal, so without the increment nothing would reload.
    val retry = remember { mutableIntStateOf(0) }
    LaunchedEffect(scope, base, submitted.value, retry.intValue) {
        busy.value = true
        error.value = null
        // Only the first load after the incoming query may auto-open. The flag is read and cleared
        // up front, so a failed, superseded or blank load never leaves it set for later searches.
        val openInitial = pendingInitialOpen.value
        pendingInitialOpen.value = false
        try {
            // A blank query is sent as null, which asks for the unfiltered list.
            val loaded = ApiProvider.api.nativeModules(submitted.value.takeIf { it.isNotBlank() })
            // Drop the result if the session or server changed while loading
            if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) {
                rows.value = loaded
                if (openInitial && submitted.value.isNotBlank()) {
                    // A case-insensitive exact code match wins; failing that, a lone result opens.
                    // For "abc", rows ABC and ABCD open ABC, while rows ABCD and ABCE open
                    // nothing.
                    val exact = loaded.firstOrNull { it.code.equals(submitted.value, ignoreCase = true) }
                    val preview = exact ?: loaded.singleOrNull()
                    preview?.let { open(openNative, back, selected, it) }
                }
            }
        } catch(e: CancellationException){throw e} catch(e: Exception) { error.value = e.userMessage("Modüller yüklenemedi.") } finally { busy.value = false }
    }
    // The early return skips the BackHandler and Scaffold, so the management screen owns back
    // handling; its close callback clears selected to return to the list.
    selected.value?.let { module ->
        ManagementScreen(module.title, module.route) { selected.value = null }
        return
    }
    BackHandler(onBack = back)
    Scaffold(topBar = { PremiumTopBar(if (pageCodeSearch) "Sayfa ara" else "Tüm modüller", back) }) { p ->
        LazyColumn(Modifier.padding(p).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { SearchBar(query.value, { query.value = it.take(100) }, "Modül ara") { search(query, submitted, retry) } }
            // Branches are checked in order: loading, then error, then empty, then rows keyed by
            // code, falling back to id when the code is blank.
            if (busy.value) items(8) { PremiumSkeleton(56.dp) }
            else if (error.value != null) item { Text(error.value.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            else if (rows.value.isEmpty()) item { Text("Uygun modül bulunamadı.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            else items(rows.value, key = { it.code.ifBlank { it.id } }) { module ->
                AppCard { Row(verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)){ LinkText(module.title, module.note) { open(openNative, back, selected, module) } }; Badge(module.code) } }
            }
            item {
                // Gets whether a query is submitted and whether rows exist; its last lambda
                // resubmits the current input through search().
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) { PremiumPager(submitted.value.isNotBlank(), rows.value.isNotEmpty(), false, back, { search(query, submitted, retry) }) }
            }
        }
    }
}

/**
 * Trims before submitting, so "  abc " and "abc" send the same query.
 */
private fun search(query: MutableState<String>, submitted: MutableState<String>, retry: MutableIntState) { submitted.value = query.value.trim(); retry.intValue++ }

/**
 * A true result from openNative means the route was handled elsewhere and nothing more happens;
 * "/" or "/Home/Index" in any case goes back instead; any other route becomes the selected module.
 */
private fun open(openNative: (String) -> Boolean, back: () -> Unit, selected: MutableState<NativeModule?>, module: NativeModule) {
    if (openNative(module.route)) return
    if (module.route == "/" || module.route.equals("/Home/Index", true)) back() else selected.value = module
}
