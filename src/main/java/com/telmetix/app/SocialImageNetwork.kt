/*
 * Loads a product's social image options, starts image generation over a server-sent event stream,
 * and downloads a finished PNG, each through ApiProvider's social image client on the IO
 * dispatcher. Every call takes the base URL and current scope before sending, then checks after
 * the response arrives, and on each streamed line, that both are unchanged, throwing
 * IllegalStateException if not. HTTP and content failures throw SocialImageException with Turkish
 * messages.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.ApiProvider
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import okio.Buffer

object SocialImageNetwork {
    /**
     * Returns the "data" object of the JSON reply, and page goes into the imagePage query,
     * starting at 1. A null body throws from the !! rather than as SocialImageException.
     */
    suspend fun options(id: Long, page: Int = 1): JsonObject = withContext(Dispatchers.IO) {
        val baseURL = ApiProvider.baseURL
        val scope = ApiProvider.currentScope
        val request = Request.Builder()
            .url("${baseURL.trimEnd(*charArrayOf())}/api/v1/business/products/$id/social-images?imagePage=$page")
            .build()
        ApiProvider.socialImageClient().newCall(request).execute().use { response ->
            coroutineContext.ensureActive()
            // Drop the result if the server or session changed while the request was running
            check(baseURL == ApiProvider.baseURL && scope == ApiProvider.currentScope)
            if (!response.isSuccessful) throw SocialImageException("Sosyal medya seçenekleri yüklenemedi.")
            JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonObject("data")
        }
    }

    /**
     * Sends the values as form fields and consumes the event stream, passing each progress stage
     * to the callback. It returns normally only after a result event has been seen.
     */
    suspend fun generate(id: Long, values: Map<String, String>, progress: suspend (String) -> Unit) = withContext(Dispatchers.IO) {
        val baseURL = ApiProvider.baseURL
        val scope = ApiProvider.currentScope
        val body = FormBody.Builder().apply { values.forEach { (key, value) -> add(key, value) } }.build()
        val request = Request.Builder()
            .url("${baseURL.trimEnd(*charArrayOf())}/api/v1/business/products/$id/social-images")
            .post(body)
            .header("Accept", "text/event-stream")
            .header("X-Social-Modal", "true")
            .header("X-Requested-With", "XMLHttpRequest")
            .build()
        ApiProvider.socialImageClient().newCall(request).execute().use { response ->
            val contentType = response.header("Content-Type").orEmpty()
            // A success status alone is not enough, because a reply without text/event-stream in
            // its Content-Type is also rejected.
            if (!response.isSuccessful || "text/event-stream" !in contentType) throw SocialImageException("Görsel oluşturulamadı. Yetkinizi ve günlük hakkınızı kontrol edin.")
            // eventName keeps the last "event: " line and applies to every following "data: " line
            // until another "event: " line replaces it.
            var eventName = ""
            var completed = false
            val source = response.body!!.source()
            // Read the server-sent event stream line by line
            while (!source.exhausted()) {
                coroutineContext.ensureActive()
                check(baseURL == ApiProvider.baseURL && scope == ApiProvider.currentScope)
                val line = source.readUtf8Line() ?: break
                if (line.startsWith("event: ")) eventName = line.removePrefix("event: ")
                if (!line.startsWith("data: ")) continue
                val json = JsonParser.parseString(line.removePrefix("data: ")).asJsonObject
                // For example, "event: progress" followed by data {"stage":"x"} calls
                // progress("x"). Unknown names are ignored, and after "result" the loop keeps
                // reading to the end of the stream.
                when (eventName) {
                    "progress" -> progress(json["stage"].asString)
                    "result" -> completed = true
                    "error" -> throw SocialImageException(json["message"]?.asString ?: "Görsel oluşturulamadı.")
                }
            }
            // A stream that ends without a result event is treated as a dropped connection.
            if (!completed) throw SocialImageException("Bağlantı kesildi. Yeni üretim başlatmadan kayıtlı görselleri yenileyin.")
        }
    }

    suspend fun png(productId: Long, imageId: String): ByteArray = withContext(Dispatchers.IO) {
        // Rejects ids that are not UUIDs before they go into the URL
        UUID.fromString(imageId)
        val baseURL = ApiProvider.baseURL
        val scope = ApiProvider.currentScope
        val request = Request.Builder()
            .url("${baseURL.trimEnd(*charArrayOf())}/urunler/$productId/instagram/$imageId?download=true")
            .build()
        ApiProvider.socialImageClient().newCall(request).execute().use { response ->
            coroutineContext.ensureActive()
            check(baseURL == ApiProvider.baseURL && scope == ApiProvider.currentScope)
            val contentType = response.header("Content-Type").orEmpty()
            if (!response.isSuccessful || !contentType.startsWith("image/png")) throw SocialImageException("Görsel indirilemedi.")
            val source = response.body!!.source()
            val buffer = Buffer()
            var size = 0L
            while (true) {
                val read = source.read(buffer, 8_192)
                if (read < 0L) break
                size += read
                // The 20 MiB cap is 20,971,520 bytes and is checked after each read of up to 8,192
                // bytes, so the buffer can go one chunk past it before the throw.
                if (size > 20 * 1_024 * 1_024) throw SocialImageException("")
            }
            val bytes = buffer.readByteArray()
            // Check the start of the PNG signature
            if (bytes.size < 8 || bytes[0] != 0x89.toByte() || bytes[1] != 0x50.toByte()) throw SocialImageException("Görsel okunamadı.")
            bytes
        }
    }
}
