package com.telmetix.app

import android.content.Context
import android.net.Uri
import java.math.BigDecimal

// Names the service ticket pieces call in another form than the one written beside them.

/** The quantity as the parts command takes it (saveServiceOrder): the exact decimal of the typed text. */
internal fun exactQuantity(text: String): BigDecimal = text.exactQuantity()

/** A picked ticket photo's bytes (loadSelectedPhoto): at most 5 MB, JPEG or PNG. */
internal fun readPhotoBytes(context: Context, uri: Uri): ByteArray = readServicePhoto(context, uri)
