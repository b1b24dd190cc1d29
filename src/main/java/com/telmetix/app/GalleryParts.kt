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

/** The photos that the product form sends with a saved product: image parts, in the order picked. */
internal fun productMediaParts(photos: List<Uri>, context: Context): List<MultipartBody.Part> = galleryParts(photos, context, false)
