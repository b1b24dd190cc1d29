/*
 * Builds the market settings screen's pieces: its title, its back button, the save action and the
 * lazy-list items, all driven by MutableState holders passed in by the caller. The list shows
 * progress, error and message lines first. Once a form is loaded, it adds the form's warning, a
 * readiness item for the B2C form, one item per section and, when a session scope exists, an
 * action item. Saving turns the shown values and any newly picked logo into a JSON body and posts
 * it with the loaded form's token to the Geliver or market endpoint, then reads the settings again
 * and shows the server's message.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialSection
import com.telmetix.app.data.MarketBranchOptions
import com.telmetix.app.data.MarketSettingsForm
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope

/** A check of the app's own that failed; its text is shown to the user as it is. */
class ApiException(message: String) : IllegalStateException(message)

@Composable
internal fun MarketSettingsTitle(isGeliver: Boolean) = Text(if (isGeliver) "Geliver kargo ayarları" else "B2C ayarları")

/**
 * Back presses are dropped while busy is true.
 */
@Composable
internal fun MarketSettingsNavigation(back: () -> Unit, busy: MutableState<Boolean>) =
    IconButton(onClick = { if (!busy.value) back() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") }

/** Saves the shown values (and a newly picked logo) with the form's token, then reads the form again. */
@Composable
internal fun RowScope.MarketSettingsActions(
    form: MutableState<MarketSettingsForm?>,
    values: MutableState<Map<String, String>>,
    error: MutableState<String?>,
    logo: MutableState<MarketLogo?>,
    isGeliver: Boolean,
    scope: MobileSessionScope?,
    origin: String,
    message: MutableState<String?>,
    optionBranch: MutableState<String?>,
    options: MutableState<MarketBranchOptions?>,
    coroutine: CoroutineScope,
    busy: MutableState<Boolean>,
    optionLoading: MutableState<Boolean>,
) {
    // This is read once per composition, so the click handler works on this snapshot; the button
    // stays disabled while it is null, while busy or while options are loading.
    val loaded = form.value
    KobiTextButton(
        onClick = {
            if (loaded != null) runMarketSettingsAction(coroutine, busy, scope, origin, error) {
                val body = JsonObject().apply {
                    // Every value goes out as a JSON string, whatever kind of field it came from.
                    values.value.forEach { (key, value) -> addProperty(key, value) }
                    // Logo keys are added only when logo holds a picked image; otherwise the body
                    // carries no logo fields at all.
                    logo.value?.let { addProperty("logo", it.encoded); addProperty("logoType", it.type) }
                }
                // If this call throws, the block stops here, and neither the re-read nor the
                // message follows.
                val saved = if (isGeliver) ApiProvider.api.saveGeliverSettings(loaded.token, body) else ApiProvider.api.saveMarketSettings(loaded.token, body)
                readMarketSettings(isGeliver, scope, origin, form, values, optionBranch, options, logo)
                // The message comes from the save response and is set only after the re-read has
                // finished.
                message.value = saved.message
            }
        },
        enabled = loaded != null && !busy.value && !optionLoading.value,
    ) { Text("Kaydet") }
}

internal fun LazyListScope.marketSettingsItems(
    busy: MutableState<Boolean>,
    optionLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    form: MutableState<MarketSettingsForm?>,
    isGeliver: Boolean,
    scope: MobileSessionScope?,
    origin: String,
    values: MutableState<Map<String, String>>,
    optionBranch: MutableState<String?>,
    options: MutableState<MarketBranchOptions?>,
    logo: MutableState<MarketLogo?>,
    coroutine: CoroutineScope,
    context: Context,
    showGeliver: MutableState<Boolean>,
    chosenBranch: String?,
    logoPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    if (busy.value || optionLoading.value) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    error.value?.let { item { MarketSettingsErrorItem(it) } }
    message.value?.let { item { MarketSettingsTextItem(it) } }
    // Without a loaded form the list ends here, so only the progress, error and message items can
    // appear.
    val loaded = form.value ?: return
    loaded.warning?.let { item { MarketSettingsWarningItem(it) } }
    // Only the B2C form gets the readiness item; the Geliver form skips it.
    if (!isGeliver) item { MarketSettingsReadinessItem(loaded, context, error) }
    val sections = loaded.sections
    // Adds one item per section, keyed by the section title that the lambda reads after casting
    // the item to CommercialSection.
    items(
        sections.size,
        key = MarketSettingsItemsKey({ (it as CommercialSection).title }, sections),
        contentType = MarketSettingsItemsContentType(MarketSettingsItemsDefaultKey, sections),
    ) { index ->
        MarketSettingsItemContent(sections, loaded, logo, showGeliver, chosenBranch, optionBranch, options, values, busy, optionLoading, logoPicker)(this, index)
    }
    // Without a session scope no save action item is added.
    if (scope != null) item { MarketSettingsActionItem(isGeliver, scope, origin, form, values, optionBranch, options, logo, coroutine, busy, error) }
}

/** The store's payment return and notification addresses, to be entered in the POS panel. */
@Composable
internal fun PosInfoContent(form: MarketSettingsForm) {
    // A missing address skips its line, and with both missing the column stays empty.
    androidx.compose.foundation.layout.Column {
        form.iyzicoBackUrl?.let { Text("Geri dönüş adresi · $it") }
        form.iyzicoWebhookUrl?.let { Text("Bildirim adresi · $it") }
    }
}
