/*
 * Builds a settings screen that loads either the marketplace or the Geliver settings form, keeps
 * its field values in a key-to-string map, fetches branch options when the chosen branchId
 * changes, and uploads a logo picked from documents. All state holders are keyed on the session
 * scope and base URL captured at composition. Every asynchronous write back into them is guarded
 * by sessionCurrent, so results that arrive after the session or server changed are dropped.
 * Loading and uploads go through runAction, whose shared busy flag lets only one such action run
 * at a time. The toolbar and list contents come from other composables that receive the same state
 * holders.
 */
package com.telmetix.app

import android.content.Context
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MarketBranchOptions
import com.telmetix.app.data.MarketSettingsForm
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Logo size cap in bytes: 2 * 1024 * 1024 = 2,097,152. It also sets the read limit plus one, so an
 * oversized stream can be detected.
 */
private const val logoLimit = 2 * 1024 * 1024

// Marketplace and Geliver settings screen/app-state composition.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketSettingsScreen(isGeliver: Boolean = false, back: () -> Unit) {
    // Scope and base URL key the remembered state below, so switching either one resets the form,
    // values, options, logo and messages.
    val scope = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()
    val form = remember(scope, origin) { mutableStateOf<MarketSettingsForm?>(null) }
    val values = remember(scope, origin) { mutableStateOf<Map<String, String>>(emptyMap()) }
    val options = remember(scope, origin) { mutableStateOf<MarketBranchOptions?>(null) }
    val optionBranch = remember(scope, origin) { mutableStateOf<String?>(null) }
    val logo = remember(scope, origin) { mutableStateOf<MarketLogo?>(null) }
    val showGeliver = remember(scope, origin) { mutableStateOf(false) }
    val busy = remember(scope, origin) { mutableStateOf(false) }
    val optionLoading = remember { mutableStateOf(false) }
    val error = remember(scope, origin) { mutableStateOf<String?>(null) }
    val message = remember(scope, origin) { mutableStateOf<String?>(null) }
    // The picker returns null when the user cancels, so only a chosen document starts an upload,
    // and runAction skips it while another action is busy.
    val logoPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        if (it != null) runAction(coroutine, busy, scope, origin, error) { uploadLogo(context, it, scope, origin, logo) }
    }
    // Runs once per scope/origin pair to fill the form and value state.
    LaunchedEffect(scope, origin) {
        runAction(coroutine, busy, scope, origin, error) { loadSettings(isGeliver, scope, origin, form, values, optionBranch, options, logo) }
    }
    val chosenBranch = values.value["branchId"]
    // Fetches options only when branchId parses to a positive number and differs from
    // optionBranch. For example, "12" against "12" does nothing, while changing to "15" fetches
    // options for 15. Inputs such as "0", "-3" or "abc" return early.
    LaunchedEffect(scope, origin, chosenBranch, optionBranch.value) {
        val branch = chosenBranch?.toLongOrNull()?.takeIf { chosenBranch != optionBranch.value && it > 0L } ?: return@LaunchedEffect
        optionLoading.value = true
        try {
            // The session is checked before the request is sent.
            val request = scope
            val target = origin
            if (sessionCurrent(request, target)) options.value = ApiProvider.api.marketBranchOptions(branch)
        } catch (failure: CancellationException) { throw failure } catch (failure: Exception) {
            if (sessionCurrent(scope, origin)) error.value = userMessage(failure, "Şube seçenekleri alınamadı.")
        } finally { optionLoading.value = false }
    }
    // The nested Geliver screen replaces this content. The state above is remembered before the
    // early return, so it is still there when the nested back callback clears the flag.
    if (showGeliver.value) {
        MarketSettingsScreen(isGeliver = true, back = { showGeliver.value = false })
        return
    }
    // System back is ignored while an action is running.
    BackHandler { if (!busy.value) back() }
    Scaffold(
        topBar = { TopAppBar(title = { MarketSettingsTitle(isGeliver) }, navigationIcon = { MarketSettingsNavigation(back, busy) }, actions = {
            MarketSettingsActions(form, values, error, logo, isGeliver, scope, origin, message, optionBranch, options, coroutine, busy, optionLoading)
        }) },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            marketSettingsItems(busy, optionLoading, error, message, form, isGeliver, scope, origin, values, optionBranch, options, logo, coroutine, context, showGeliver, chosenBranch, logoPicker)
        }
    }
}

/**
 * True only when both captured values still equal ApiProvider's current ones.
 */
private fun sessionCurrent(scope: MobileSessionScope?, origin: String?): Boolean = scope == ApiProvider.currentScope && origin == ApiProvider.baseURL

private suspend fun loadSettings(
    isGeliver: Boolean,
    scope: MobileSessionScope?,
    origin: String?,
    form: MutableState<MarketSettingsForm?>,
    values: MutableState<Map<String, String>>,
    optionBranch: MutableState<String?>,
    options: MutableState<MarketBranchOptions?>,
    logo: MutableState<MarketLogo?>,
) {
    val request = scope
    val target = origin
    val loaded = if (isGeliver) ApiProvider.api.geliverSettingsForm() else ApiProvider.api.marketSettingsForm()
    if (sessionCurrent(request, target)) {
        form.value = loaded
        // Flattens the fields of all sections into one key-to-value map. If two fields share a
        // key, associate keeps the last one.
        values.value = loaded.sections.flatMap { it.fields }.associate { it.key to it.value }
        // Marks the loaded branch as the one the options belong to. The branch effect then sees no
        // difference and fetches nothing until another branch is chosen.
        optionBranch.value = values.value["branchId"]
        options.value = null
        logo.value = null
    }
}

private suspend fun uploadLogo(context: Context, uri: android.net.Uri, scope: MobileSessionScope?, origin: String?, logo: MutableState<MarketLogo?>) {
    val request = scope
    val target = origin
    // Falls back to the URI's last path segment when the cursor has no row, and to "logo.png" when
    // the query returns null.
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else uri.lastPathSegment
    } ?: "logo.png"
    // The extension is compared in lowercase, so "Logo.JPEG" passes. "logo.webp" fails, and so
    // does a name without a dot, whose extension is empty.
    if (name.lowercase().substringAfterLast('.', "") !in setOf("png", "jpg", "jpeg")) throw ApiException("Logo yalnızca PNG, JPG veya JPEG olabilir.")
    // An unknown size becomes -1 and is rejected by the next check.
    val size = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getLong(0) else -1L
    } ?: -1L
    if (size <= 0L || size > logoLimit) throw ApiException("Logo dosyası en fazla 2 MB olabilir.")
    // Reads at most logoLimit + 1 bytes. A stream longer than its reported size then stops at
    // 2,097,153 bytes and fails the range check, and an empty stream fails it too.
    val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readNBytes(logoLimit + 1) }
    if (bytes.size !in 1..logoLimit) throw ApiException("Logo dosyası en fazla 2 MB olabilir.")
    // Sent as the multipart part "logo" with the provider's MIME type. If that type is unknown,
    // the body carries no media type.
    val uploaded = ApiProvider.api.uploadMarketLogo(MultipartBody.Part.createFormData("logo", name, bytes.toRequestBody(context.contentResolver.getType(uri)?.toMediaTypeOrNull())))
    if (sessionCurrent(request, target)) logo.value = uploaded
}

/**
 * The busy check and set happen synchronously before launch, so a second call made before the
 * coroutine runs is rejected. The finally block always clears busy, even after a failure or
 * cancellation. An error message is set only if the session is still current.
 */
private fun runAction(scope: CoroutineScope, busy: MutableState<Boolean>, request: MobileSessionScope?, target: String?, error: MutableState<String?>, action: suspend () -> Unit) {
    if (!busy.value && sessionCurrent(request, target)) {
        busy.value = true
        error.value = null
        scope.launch {
            try { action() } catch (failure: CancellationException) { throw failure } catch (failure: Exception) {
                if (sessionCurrent(request, target)) error.value = userMessage(failure, "Market ayarları işlemi tamamlanamadı.")
            } finally { busy.value = false }
        }
    }
}

/**
 * Exposes runAction to other files in the module with identical behaviour.
 */
internal fun runMarketSettingsAction(scope: CoroutineScope, busy: MutableState<Boolean>, request: MobileSessionScope?, target: String?, error: MutableState<String?>, action: suspend () -> Unit) = runAction(scope, busy, request, target, error, action)

/**
 * Exposes loadSettings to other files in the module with identical behaviour.
 */
internal suspend fun readMarketSettings(isGeliver: Boolean, scope: MobileSessionScope?, origin: String?, form: MutableState<MarketSettingsForm?>, values: MutableState<Map<String, String>>, optionBranch: MutableState<String?>, options: MutableState<MarketBranchOptions?>, logo: MutableState<MarketLogo?>) =
    loadSettings(isGeliver, scope, origin, form, values, optionBranch, options, logo)
