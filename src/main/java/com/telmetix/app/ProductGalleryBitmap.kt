package com.telmetix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.Request

// Downloads and decodes the image; any failure or unsuccessful response yields null.
internal fun loadGalleryBitmap(url: String): Bitmap? = runCatching {
    val request = Request.Builder().url(url).build()
    // use closes the response on every path, including the early null return for an unsuccessful
    // status.
    galleryImageClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) return@use null
        // A missing body gives null; the stream is closed once decoding finishes.
        response.body?.byteStream()?.use { stream -> BitmapFactory.decodeStream(stream) }
    }
}.getOrNull()
