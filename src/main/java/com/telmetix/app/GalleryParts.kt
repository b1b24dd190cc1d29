package com.telmetix.app

import android.content.Context
import android.net.Uri

import okhttp3.MultipartBody

/**
 * Builds one part per uri, in input order. An empty list gives no parts, and the same video flag
 * applies to every uri.
 */
private fun galleryParts(uris: List<Uri>, context: Context, video: Boolean): List<MultipartBody.Part> =
    uris.map { uri -> galleryPart(context.contentResolver, uri, video) }
