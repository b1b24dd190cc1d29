package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.Base64
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Turns document HTML into page sections of simple markup that Html.fromHtml can show, with
 * signatures drawn as bitmaps.
 */
internal class PrintableMarkup(html: String) {
    /** The document's page sections, ready for [render]. */
    val sections: List<String>

    /** Markup of each signature found in the document, indexed by its placeholder image. */
    private val signatures = mutableListOf<String>()

    /**
     * Signatures are taken out first, so their stored markup is kept as it was before the table
     * and label rewrites.
     */
    init {
        // Drop the document header and swap each signature for a placeholder image.
        var markup = documentHeader.replace(html, "")
            .replace(signature) { match ->
                signatures += match.value
                "<p><img src='signature-${signatures.lastIndex}'></p>"
            }
            // Table cells become a separator, rows become their own paragraph.
            .replace(Regex("""</(?:td|th)>\s*<(?:td|th)\b[^>]*>""", RegexOption.IGNORE_CASE), "&nbsp; | &nbsp;")
            .replace(Regex("""<tr\b[^>]*>""", RegexOption.IGNORE_CASE), "<p>")
            .replace(Regex("""</tr>""", RegexOption.IGNORE_CASE), "</p>")
            // Label elements become bold text followed by a line break.
            .replace(Regex("""<(span|strong)\b[^>]*class=['"]label['"][^>]*>(.*?)</\1>""", RegexOption.IGNORE_CASE), "<b>$2</b><br>")
            // Keeps a span apart from a <strong> value that follows it.
            .replace(Regex("""</span>\s*<strong>""", RegexOption.IGNORE_CASE), "</span>&nbsp; <strong>")

        // Markup with no page break gives a single section.
        sections = pageBreak.split(markup)
    }

    /** Renders one section as styled text, with its signatures and embedded images drawn. */
    fun render(markup: String, width: Int): CharSequence {
        val loadImage = Html.ImageGetter { source ->
            val bitmap = when {
                // A placeholder with a missing or non-numeric index looks up -1, which gives no
                // bitmap.
                source.startsWith("signature-") ->
                    signatures.getOrNull(source.substringAfter("signature-").toIntOrNull() ?: -1)
                        ?.let(::drawSignature)
                else -> embeddedImage.matchEntire(source)?.groupValues?.get(1)?.let(::decodeImage)
            }

            // An image that cannot be loaded becomes an empty 1x1 placeholder.
            if (bitmap == null) ColorDrawable(Color.TRANSPARENT).apply { setBounds(0, 0, 1, 1) }
            else {
                // Images shrink to fit but are never enlarged: a 1600x1200 image at width 400 is
                // drawn as 400x300.
                val imageWidth = min(width, bitmap.width)
                // Very flat images still get at least one pixel of height.
                val imageHeight = (bitmap.height.toFloat() * imageWidth / bitmap.width).roundToInt().coerceAtLeast(1)

                BitmapDrawable(bitmap).apply { setBounds(0, 0, imageWidth, imageHeight) }
            }
        }

        return Html.fromHtml(markup, Html.FROM_HTML_MODE_COMPACT, loadImage, null)
    }

    /**
     * Invalid base64 or undecodable data gives null, which becomes the empty placeholder.
     */
    private fun decodeImage(base64: String): Bitmap? = runCatching {
        val data = Base64.decode(base64, Base64.DEFAULT)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        // This pass reads only the size into bounds and does not decode pixels.
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)

        // Downsample until the longer side is at most 1600 pixels.
        var scale = 1

        // Halves the size in powers of two: a 5000-pixel side gives scale 4 and 1250 pixels.
        while (max(bounds.outWidth, bounds.outHeight) / scale > 1600) scale *= 2

        BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = scale })
    }.getOrNull()

    /** Draws each stroke of the signature as one path onto an 800 x 300 bitmap. */
    private fun drawSignature(strokes: String): Bitmap {
        // Point coordinates are used as pixels without scaling, so anything outside 800x300 is
        // clipped.
        var width = 800
        var height = 300

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 3f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        // Points whose coordinates are missing or not finite are skipped.
        fun numberBefore(part: String) = part.substringBefore(',').toFloatOrNull()?.takeIf(Float::isFinite)
        // A part without a comma yields no y, and the point is skipped.
        fun numberAfter(part: String) = part.substringAfter(',', "").toFloatOrNull()?.takeIf(Float::isFinite)

        strokePoints.findAll(strokes).forEach { stroke ->
            val path = Path()
            var began = false

            stroke.groupValues[1].split(' ').forEach { part ->
                val x = numberBefore(part) ?: return@forEach
                val y = numberAfter(part) ?: return@forEach

                // The first valid point starts the path and each later point is joined to it by a
                // line.
                if (began) path.lineTo(x, y) else path.moveTo(x, y)
                began = true
            }

            canvas.drawPath(path, paint)
        }

        return bitmap
    }
}
