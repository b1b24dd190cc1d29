/*
 * Downloads the SMS gateway package from the API and writes it to a caller-chosen content Uri,
 * then posts a saved message. The response body is closed by use on every path. Both writing and
 * the message run only while isCurrentSession(identity, origin) holds.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadSmsGateway(
    identity: MobileSessionScope?,
    origin: String,
    context: Context,
    uri: Uri,
    message: MutableState<String?>,
) {
    // check throws IllegalStateException with the given text if the content type is missing or is
    // not the package archive type, so nothing is written.
    ApiProvider.api.smsGatewayApk().use { body ->
        check(
            body.contentType()?.toString()
                ?.contains("application/vnd.android.package-archive") == true,
        ) { "uKobi SMS paketi alınamadı." }
        if (isCurrentSession(identity, origin)) {
            // The copy runs on the IO dispatcher, and mode "wt" truncates existing content at the
            // Uri.
            withContext(Dispatchers.IO) {
                body.byteStream().use { input ->
                    checkNotNull(context.contentResolver.openOutputStream(uri, "wt")).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
    }
    if (isCurrentSession(identity, origin)) message.value = "uKobi SMS paketi kaydedildi."
}
