/*
 * Turns the product image sheet's switches into a generation request, draws a local preview of the
 * card, and saves or shares the generated PNG. The captured config feeds two paths: generate
 * flattens it into string form fields, and SocialPreview reads the same switches against the
 * loaded options object. Saving needs an image that was already generated. downloadSocialImage
 * looks that image up in the product's options, fetches its bytes and writes them to a Uri the
 * user picked, and shareSavedImage can then hand that Uri to other apps.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton as DesignButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// What the product's social-media image sheet (SocialMediaImagesSheet) calls: its formats and
// settings, the preview, the saved image's download and share, and its chips and buttons.

/** An image format: its ratio id and the suffix of a saved file's name. */
internal data class SocialImageFormat(val id: String, val fileSuffix: String)

/**
 * The offered formats; fileSuffix ends up in socialImageFileName, so a 1:1 image of page 2 ends in
 * "-2-kare.png".
 */
internal val SocialImageFormats = listOf(
    SocialImageFormat("4:5", "gonderi"),
    SocialImageFormat("1:1", "kare"),
    SocialImageFormat("9:16", "hikaye"),
)

/** The sheet's switches as they stood when "Görsel oluştur" was tapped. */
internal data class SocialImageConfig(
    val ratio: String,
    val showMarketPrice: Boolean,
    val showPrice: Boolean,
    val showStock: Boolean,
    val showFeatures: Boolean,
    val cta: String,
    val badges: List<String>,
)

/** Sends the settings as the generation form's fields. */
internal suspend fun SocialImageNetwork.generate(id: Long, type: String, page: Int, config: SocialImageConfig, progress: suspend (String) -> Unit) =
    generate(
        id,
        mapOf(
            "type" to type, "imagePage" to page.toString(), "ratio" to config.ratio,
            "showMarketPrice" to config.showMarketPrice.toString(), "showPrice" to config.showPrice.toString(),
            "showStock" to config.showStock.toString(), "showFeatures" to config.showFeatures.toString(),
            "cta" to config.cta, "badges" to config.badges.joinToString(","),
        ),
        progress,
    )

/**
 * Builds the suggested file name; type "post", page 1 and suffix "gonderi" give
 * "sosyal-medya-post-1-gonderi.png".
 */
internal fun socialImageFileName(type: String, page: Int, suffix: String) = "sosyal-medya-$type-$page-$suffix.png"

/** Writes the newest generated image of [type] to the file the user picked. */
internal suspend fun downloadSocialImage(productId: Long, type: String, context: Context, uri: Uri, saved: (Uri) -> Unit, failed: (String) -> Unit) {
    // Every outcome ends in exactly one callback: saved with the Uri on success, failed with a
    // message otherwise. Only cancellation leaves by throwing.
    try {
        // Takes the last entry of the options' images array that has this type, so a newer
        // generation of the same type wins over older ones.
        val image = SocialImageNetwork.options(productId).array("images").lastOrNull { it.text("type") == type }
            ?: throw SocialImageException("Önce görsel oluşturun.")
        // The chosen entry's id picks which PNG bytes are fetched.
        val png = SocialImageNetwork.png(productId, image.text("id"))
        // The content resolver write is blocking, so it runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates the target, so a file picked again is overwritten rather than
            // left with old trailing bytes. A null stream is turned into the same failure path as
            // an exception.
            context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(png) } ?: throw SocialImageException("Görsel kaydedilemedi.")
        }
        saved(uri)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine stops instead of reporting a save
        // failure.
        throw e
    } catch (e: Exception) {
        // Only a SocialImageException with a non-blank message shows its own text; any other error
        // shows the generic save message.
        failed((e as? SocialImageException)?.message?.takeIf { it.isNotBlank() } ?: "Görsel kaydedilemedi.")
    }
}

/**
 * Opens the system share chooser for a saved PNG, with a caption.
 */
internal fun shareSavedImage(context: Context, uri: Uri, text: String) {
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an activity.
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                // The image travels as a content Uri in EXTRA_STREAM, next to the caption text.
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, text)
                // Without this read grant the receiving app could not open the content Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
            "Görseli paylaş",
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/** The product card as the image will show it, from the loaded options and the switches. */
@Composable
internal fun SocialPreview(options: JsonObject, ratio: String, config: SocialImageConfig, modifier: Modifier = Modifier) {
    // Drawn locally from the options fields and the switches, not from generated image bytes.
    Box(modifier.background(Color(0xFF1F2A44)).padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(ratio, color = Color(0xFFB0BEC5), style = MaterialTheme.typography.labelMedium)
            Text(options.text("productName"), color = Color.White, style = MaterialTheme.typography.titleLarge)
            // One price line: marketPrice when showMarketPrice is on, else price; with showPrice
            // off neither appears.
            if (config.showPrice) Text(options.text(if (config.showMarketPrice) "marketPrice" else "price"), color = Color.White)
            if (config.showStock) Text("Stok · ${options.text("stock")}", color = Color.White)
            // Each badge gets its own line, in the order the config lists them.
            config.badges.forEach { Text(it, color = Color(0xFFFFD54F)) }
            // The cta value "None" means no call-to-action line.
            if (config.cta != "None") Text(config.cta, color = Color(0xFF80CBC4))
        }
    }
}

/**
 * The shared loading indicator, stretched to full width.
 */
@Composable
internal fun KobiLoading() = PremiumLoading(Modifier.fillMaxWidth())

/**
 * With no icon, the leading slot is left null instead of holding an empty icon.
 */
@Composable
internal fun KobiChip(label: String, icon: ImageVector?, onClick: () -> Unit, selected: Boolean, enabled: Boolean = true) =
    FilterChip(selected, onClick, { Text(label) }, enabled = enabled, leadingIcon = if (icon == null) null else { { Icon(icon, null) } })

/** A button with its text, and an icon when [icon] gives one. */
@Composable
internal fun KobiButton(label: String, icon: () -> ImageVector?, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) =
    DesignButton(onClick, modifier, enabled) {
        // The icon lambda is read on each composition, and a null result draws the text only.
        icon()?.let { Icon(it, null) }
        Text(label)
    }

/** The sheet's error line. */
@Composable
internal fun Error(message: String, retry: (() -> Unit)?) = ErrorBanner(message)
