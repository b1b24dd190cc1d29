/*
 * Builds the item list of a lazy column for one product's image sheet. The class is itself a
 * function taking LazyListScope, so an instance can be given as list content. Each invocation
 * reads the shared MutableState fields, so only a fresh invocation reflects changes to them. Items
 * follow a fixed order: the handle and an optional error come first. Then comes either a loading
 * item or the settings, submit, image list and footer. The close button is always last.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Fields are references to the caller's MutableState objects, not copies, so every composable
 * given one reads and writes the same value.
 */
internal class SheetLazyContent(
    private val error: MutableState<String?>,
    private val optionsState: MutableState<JsonObject?>,
    private val busyState: MutableState<Boolean>,
    private val ratio: MutableState<String>,
    private val marketPrice: MutableState<Boolean>,
    private val showPrice: MutableState<Boolean>,
    private val showStock: MutableState<Boolean>,
    private val showFeatures: MutableState<Boolean>,
    private val cta: MutableState<String>,
    private val limited: MutableState<Boolean>,
    private val shipping: MutableState<Boolean>,
    private val offer: MutableState<Boolean>,
    private val coroutine: CoroutineScope,
    private val stage: MutableState<String>,
    private val productId: Long,
    private val page: MutableState<Int>,
    private val save: ManagedActivityResultLauncher<String, Uri>,
    private val downloading: MutableState<String?>,
    private val savedUri: MutableState<Uri?>,
    private val context: Context,
    private val onClose: () -> Unit
) : (LazyListScope) -> Unit {

    /**
     * While optionsState is null, only the handle, the optional error, the loading item and the
     * close button are emitted.
     */
    override fun invoke(lazyColumn: LazyListScope) {
                    lazyColumn.item { SheetHandle() }
                    error.value?.let { message ->
                        lazyColumn.item { ErrorItem(message) }
                    }
                    // Read once so every check below uses the same JSON snapshot. Each flag key
                    // must be present, because get returns null for a missing key and asBoolean on
                    // it throws.
                    val options = optionsState.value
                    if (options == null) {
                        lazyColumn.item { SheetLoading() }
                    } else {
                        // Settings can only be changed while the feature is available and nothing is running
                        val controlsEnabled = options.get("featureEnabled").asBoolean &&
                            !options.get("usedToday").asBoolean && !busyState.value
                        lazyColumn.item { SheetHeader(options) }
                        // Both notes can show together, and either condition alone already turns
                        // controlsEnabled off.
                        if (!options.get("featureEnabled").asBoolean) {
                            lazyColumn.item { TextNote("Bu özellik mağazanız için kapalıdır.") }
                        }
                        if (options.get("usedToday").asBoolean) {
                            lazyColumn.item { TextNote("Günlük görsel hakkını kullandınız. Yarın tekrar deneyin.") }
                        }
                        lazyColumn.item { Text("Görsel ayarları", color = Color(0xFFEDEDED), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                        lazyColumn.item { RatioOption(controlsEnabled, ratio) }
                        lazyColumn.item { MarketPriceOption(controlsEnabled, marketPrice) }
                        lazyColumn.item { ShowPriceOption(controlsEnabled, showPrice) }
                        // When canViewStock is false, the stock toggle is left out rather than
                        // disabled, yet showStock is still passed to SubmitOption.
                        if (options.get("canViewStock").asBoolean) {
                            lazyColumn.item { ShowStockOption(controlsEnabled, showStock) }
                        }
                        lazyColumn.item { ShowFeaturesOption(controlsEnabled, showFeatures) }
                        lazyColumn.item { Text("Buton ve etiket ayarları", color = Color(0xFFEDEDED), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                        // Each pair maps a preset value held in cta to its label. All four rows
                        // share one cta state, so only one preset is held at a time.
                        listOf(
                            "None" to "Yazı ekleme",
                            "HemenAl" to "Hemen al",
                            "Kacirma" to "Kaçırma",
                            "SatinAlmakIcinTikla" to "Satın almak için tıkla"
                        ).forEach { (preset, label) ->
                            lazyColumn.item { CtaOption(label, preset, controlsEnabled, cta) }
                        }
                        lazyColumn.item { Text("Yaz ekleme", color = Color(0xFFEDEDED), fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
                        lazyColumn.item { LimitedOption(controlsEnabled, limited) }
                        lazyColumn.item { ShippingOption(controlsEnabled, shipping) }
                        lazyColumn.item { OfferOption(controlsEnabled, offer) }
                        // Receives every setting state together with the shared busy, stage, page
                        // and options states.
                        lazyColumn.item { SubmitOption(controlsEnabled, coroutine, busyState, error, stage, productId, options, ratio, marketPrice, showPrice, showStock, showFeatures, cta, limited, shipping, offer, page, optionsState) }
                        // Inserted right after the submit row, only while busyState is true.
                        if (busyState.value) lazyColumn.item { BusyIndicator(stage) }

                        lazyColumn.item { Text("Bu üründen oluşturulan görseller", color = Color(0xFFEDEDED), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                        // Requires an images array whose elements are all JSON objects.
                        val images = options.getAsJsonArray("images").map { it.asJsonObject }
                        // The image string is the item key. Two entries with the same string would
                        // give duplicate keys, which the lazy list rejects with an exception.
                        lazyColumn.items(images, key = { image -> image.get("image").asString }) { image ->
                            SocialImageRow(productId, image, busyState, save, downloading)
                        }
                        lazyColumn.item {
                            FooterAction(options, page, busyState, coroutine, productId, optionsState, error)
                        }
                        // Shown once savedUri is set, for example by saveImageToDevice after a
                        // successful write.
                        savedUri.value?.let { uri ->
                            lazyColumn.item { SavedImageNotice(context, uri) }
                        }
                    }
                    // Emitted in every state, including loading, and given busyState.
                    lazyColumn.item { CloseButton(onClose, busyState) }
    }
}
