/*
 * Decodes image bytes in two passes, first bounds only, then a bitmap downsampled by powers of
 * two.
 */
package com.telmetix.app

import android.graphics.BitmapFactory

import kotlin.math.max

internal fun decodeMediaBitmap(result: Pair<String, ByteArray>) = BitmapFactory.Options().run {
    inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(result.second, 0, result.second.size, this)
    inJustDecodeBounds = false
    inSampleSize = 1
    // A longer side of 5,000 gives 2,500 at size 2, still above 2,400, so sampling ends at 4.
    while (max(outHeight, outWidth) / inSampleSize > 2_400) inSampleSize = inSampleSize * 2
    BitmapFactory.decodeByteArray(result.second, 0, result.second.size, this)
}
