/*
 * The server stand-in's product social-media images (the sheet's raw OkHttp calls): a product's
 * options with its generated images, generation as a server-sent event stream that stores the image
 * with the settings the app sent, and a stored image drawn as a PNG on download.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

object SocialImagesStub {
    private val images = Regex("api/v1/business/products/(\\d+)/social-images")
    private val download = Regex("urunler/(\\d+)/instagram/([0-9a-f-]{36})")

    fun handles(path: String) = images.matches(path) || download.matches(path)

    fun answer(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): MockResponse {
        download.matchEntire(path)?.let { match ->
            val image = rows("api/v1/business/products/${match.groupValues[1]}/social-images").find { it.get("id").asString == match.groupValues[2] }
                ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(image)))
        }
        val id = images.matchEntire(path)!!.groupValues[1]
        val product = rows("api/v1/business/products").find { it.get("id").asString == id } ?: return MockResponse().setResponseCode(404)
        val stored = rows(path)
        if (method == "POST") {
            val sent = body as? JsonObject ?: JsonObject()
            stored.add(sent.deepCopy().apply { addProperty("id", UUID.randomUUID().toString()); addProperty("day", LocalDate.now().toString()) })
            val events = "event: progress\ndata: {\"stage\":\"Görsel hazırlanıyor\"}\n\nevent: result\ndata: {\"id\":\"${stored.last().get("id").asString}\"}\n\n"
            return MockResponse().setHeader("Content-Type", "text/event-stream").setBody(events)
        }
        val data = JsonObject().apply {
            addProperty("productName", product.get("name").asString)
            add("price", product.get("salePrice") ?: product.get("price"))
            addProperty("featureEnabled", true)
            addProperty("usedToday", false)
            addProperty("canViewStock", true)
            addProperty("imageTotal", stored.size)
            add("platforms", JsonArray().apply {
                listOf("Instagram gönderisi" to "4:5", "Hikaye" to "9:16").forEachIndexed { index, (label, format) ->
                    add(JsonObject().apply { addProperty("label", label); addProperty("format", format); addProperty("product", index + 1) })
                }
            })
            add("images", JsonArray().apply { stored.forEach { add(it) } })
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(JsonObject().apply { add("data", data) }.toString())
    }

    /** A plain card in the image's ratio, 40 pixels a unit. */
    private fun png(image: JsonObject): ByteArray {
        val (w, h) = (image.get("ratio")?.asString ?: "4:5").split(':').map { it.toIntOrNull() ?: 1 }
        val picture = BufferedImage(w * 40, h * 40, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply { color = Color(0x1F, 0x2A, 0x44); fillRect(0, 0, w * 40, h * 40); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }
}
