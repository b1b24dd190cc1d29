/*
 * Reads the response's "content" field and Base64-decodes it into bytes.
 */
package com.telmetix.app

import android.util.Base64

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal fun decodeMediaContent(response: JsonObject): ByteArray =
    Base64.decode(sText(response, "content"), Base64.DEFAULT)
