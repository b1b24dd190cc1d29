/*
 * Shows a bottom sheet where the user picks a social-media image format, a product page and
 * overlay options, previews the result, asks the server to generate the image and saves it as a
 * PNG. Options are loaded for the product and page through SocialImageNetwork.options. The chosen
 * values are rebuilt into a SocialImageConfig on each recomposition and passed to both
 * SocialPreview and generate. Saving goes through the system create-document picker: the button
 * records the image type, the picker result reads and clears it, and downloadSocialImage then
 * writes to the chosen URI and reports savedUri or error. While busy is set, back, dismissal and
 * every control are blocked.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Hosts all sheet state in remembered Compose state, so it lives only while the sheet stays
 * composed. It calls close only on a user dismissal that happens while nothing is generating.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialMediaImagesSheet(productId: Long, close: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the image type between launching the save picker and getting its result. While it is
    // non-null the save button stays disabled, so a second picker cannot be opened on top of the
    // first.
    var downloading by remember { mutableStateOf<String?>(null) }
    var savedUri by remember { mutableStateOf<Uri?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var options by remember { mutableStateOf<JsonObject?>(null) }
    var busy by remember { mutableStateOf(false) }
    var stage by remember { mutableStateOf("") }
    // Starts at 1 and is a key of the LaunchedEffect below, so picking another product chip
    // reloads the options for that page.
    var page by remember { mutableStateOf(1) }
    // Matched against SocialImageFormats ids when the file suffix is chosen. An id with no match
    // falls back to the first format.
    var ratio by remember { mutableStateOf("4:5") }
    var marketPrice by remember { mutableStateOf(false) }
    var showPrice by remember { mutableStateOf(true) }
    var showStock by remember { mutableStateOf(false) }
    var showFeatures by remember { mutableStateOf(true) }
    var cta by remember { mutableStateOf("None") }
    var limited by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not only a delegate, because SocialMediaShippingItem receives
    // the state itself and writes it directly. The shipping delegate reads the same value when the
    // badges are built.
    val shippingState = remember { mutableStateOf(false) }
    var shipping by shippingState
    var offer by remember { mutableStateOf(false) }
    // Asks the system for a new PNG document. The launch input is the suggested file name, and the
    // callback gets the chosen URI, or null if the user cancelled.
    val save = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("image/png")
    ) { uri ->
        val type = downloading
        // Cleared before the null check, so cancelling the picker re-enables the save button
        // without starting a download.
        downloading = null
        if (uri != null && type != null) {
            scope.launch {
                downloadSocialImage(
                    productId,
                    type,
                    context,
                    uri,
                    { savedUri = it },
                    { error = it }
                )
            }
        }
    }
    // Re-runs whenever productId or page changes, cancelling any earlier load. A failure sets
    // error but keeps the previous options, so the old preview stays visible. A success clears any
    // earlier error.
    LaunchedEffect(productId, page) {
        runCatching { SocialImageNetwork.options(productId, page) }
            .onSuccess { options = it; error = null }
            .onFailure { error = "Sosyal medya seçenekleri yüklenemedi." }
    }
    // Back navigation is swallowed while an image is being generated.
    BackHandler(enabled = busy) {}
    // Ignores dismiss requests while busy, which matches the BackHandler above.
    ModalBottomSheet(
        onDismissRequest = { if (!busy) close() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(.9f),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // Used only for the suggested file name's suffix when saving.
                val format = SocialImageFormats.firstOrNull { it.id == ratio } ?: SocialImageFormats[0]
                // Rebuilt on every recomposition, so the preview and generate always see the
                // current switches. For example, with limited and offer on and shipping off,
                // badges is ["Limited Offer", "Special Offer"], always in this fixed order.
                val config = SocialImageConfig(
                    ratio = ratio,
                    showMarketPrice = marketPrice,
                    showPrice = showPrice,
                    showStock = showStock,
                    showFeatures = showFeatures,
                    cta = cta,
                    badges = buildList {
                        if (limited) add("Limited Offer")
                        if (shipping) add("Free Shipping")
                        if (offer) add("Special Offer")
                    }
                )
                Text("Sosyal medya görseli", softWrap = false)
                // Shown above the content even when options are present, for example after a
                // failed reload or a failed generation.
                error?.let { Error(it, null) }
                val current = options
                // The spinner appears only while there are neither options nor an error. With an
                // error and no options, only the error message is shown.
                when {
                    current == null && error == null -> KobiLoading()
                    current != null -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        val platforms = current.array("platforms")
                        // The platform row is skipped when the list is empty. The product row
                        // below still composes, but with no chips in it.
                        if (platforms.isNotEmpty()) Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.horizontalScroll(rememberScrollState())
                        ) {
                            platforms.forEach {
                                KobiChip(
                                    it["label"].text(),
                                    null,
                                    onClick = { ratio = it["format"].text() },
                                    selected = ratio == it["format"].text(),
                                    enabled = !busy
                                )
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.horizontalScroll(rememberScrollState())
                        ) {
                            platforms.forEach { platform ->
                                KobiChip(
                                    "${platform["product"].long()}. ürün",
                                    null,
                                    onClick = { page = platform["product"].long().toInt() },
                                    selected = page == platform["product"].long().toInt(),
                                    enabled = !busy
                                )
                            }
                        }
                        Card(Modifier.height(330.dp)) {
                            SocialPreview(current, ratio, config, Modifier.fillMaxSize())
                        }
                        SocialToggle(
                            "QR kodu göster",
                            showFeatures,
                            !busy
                        ) { showFeatures = it }
                        SocialToggle(
                            "Fiyatı göster",
                            showPrice,
                            !busy
                        ) { showPrice = it }
                        SocialToggle(
                            "Gerçek fiyat",
                            marketPrice,
                            !busy
                        ) { marketPrice = it }
                        SocialToggle(
                            "Stok miktarı",
                            showStock,
                            !busy
                        ) { showStock = it }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.horizontalScroll(rememberScrollState())
                        ) {
                            listOf("None", "Buy Now", "Get It Now", "Shop Now").forEach {
                                KobiChip(
                                    it,
                                    null,
                                    onClick = { cta = it },
                                    selected = cta == it,
                                    enabled = !busy
                                )
                            }
                        }
                        SocialToggle(
                            "Sınırlı teklif",
                            limited,
                            !busy
                        ) { limited = it }
                        // Builds the shipping switch with the enabled flag and the shared state,
                        // then invokes the result with the enclosing lazy item scope as its
                        // receiver.
                        SocialMediaShippingItem(!busy, shippingState)(this@item)
                        SocialToggle(
                            "Özel teklif",
                            offer,
                            !busy
                        ) { offer = it }
                        // Shows the latest text reported through generate's progress callback, and
                        // only while generation runs.
                        if (busy) Text(stage)
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Always generates the "general" type for the current page and config.
                            // It sets busy and clears error and savedUri before launching, so an
                            // earlier share button disappears.
                            KobiButton(
                                "Görsel oluştur",
                                { null },
                                onClick = {
                                    busy = true; error = null; savedUri = null
                                    scope.launch {
                                        // The generate result is discarded. Only failure is acted
                                        // on, by setting a retry message.
                                        runCatching {
                                            SocialImageNetwork.generate(
                                                productId,
                                                "general",
                                                page,
                                                config
                                            ) { stage = it }
                                        }
                                            .onFailure { error = "Lütfen daha sonra tekrar deneyin." }
                                        // Runs after success or failure alike, because runCatching
                                        // keeps the exception from escaping the coroutine. This is
                                        // how the controls come back.
                                        busy = false
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                enabled = !busy
                            )
                            // Records "general" as the pending type before opening the picker. The
                            // suggested name comes from the type, page and format suffix.
                            KobiButton(
                                "PNG olarak kaydet",
                                { null },
                                onClick = {
                                    downloading = "general"
                                    save.launch(socialImageFileName("general", page, format.fileSuffix))
                                },
                                enabled = !busy && downloading == null,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // Appears only after downloadSocialImage has reported a saved URI in this
                        // sheet. It shares that URI with a fixed message.
                        savedUri?.let {
                            KobiButton("Kaydedilen görseli paylaş", { null }) {
                                shareSavedImage(
                                    context,
                                    it,
                                    "Ürünün sosyal medya görselini oluşturdum. Detayları gönderimdeki açıklamada bulabilirsiniz."
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders a labelled switch row used for every option switch in the sheet.
 */
@Composable
internal fun SocialToggle(label: String, value: Boolean, enabled: Boolean, change: (Boolean) -> Unit) {
    // The whole row is toggleable with the Switch role, so tapping the label flips the value
    // through change. When enabled is false, taps are ignored.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value, enabled, Role.Switch, change),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Takes all free width, which pushes the switch to the row's end.
        Text(label, Modifier.weight(1f))
        // Given a null handler, so the value changes through the row's toggleable modifier.
        KobiToggle(value, null, enabled = enabled)
    }
}
