/*
 * Requests a share link for one document from the API, builds a text message around it and hands
 * that to the Android share chooser. While the request runs, the screen shows a progress
 * indicator; a failure shows an error text. The busy and error states are kept per route, session
 * scope and base URL. Each result is dropped when the session or server changed while the request
 * was running.
 */
package com.telmetix.app

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sText
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
internal fun NativeDocumentShareScreen(route: DocumentShareRoute, close: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Keying remember on route, identity and origin resets busy and error whenever any of them
    // changes, so a new session never inherits a stuck spinner or an old message.
    var busy by remember(route, identity, origin) { mutableStateOf(false) }
    var error by remember(route, identity, origin) { mutableStateOf<String?>(null) }
    // True while the session and server this screen was opened with are still active.
    fun isCurrent() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

    fun share() {
        // Ignores repeat taps while a request runs and refuses to start once the session or server
        // has changed.
        if (busy || !isCurrent()) return
        busy = true; error = null
        // Cancellation is rethrown rather than shown as an error. The finally block clears busy on
        // every exit path, including the early return.
        scope.launch {
            try {
                // The family string picks the endpoint. Any unlisted family is treated as a
                // customer account statement for the from–to range.
                val link = when (route.family) {
                    "satis-faturalari" -> ApiProvider.api.salesInvoiceShareLink(route.id)
                    "alis-faturalari" -> ApiProvider.api.purchaseReturnShareLink(route.id)
                    "tahsilatlar" -> ApiProvider.api.collectionShareLink(route.id)
                    else -> ApiProvider.api.customerAccountShareLink(route.id, route.from.toString(), route.to.toString())
                }
                // A session or server switch during the await discards the response without
                // sharing or showing an error.
                if (!isCurrent()) return@launch
                val url = sText(link, "documentUrl");
                // A blank documentUrl throws here, and the catch below reports it like any other
                // failure.
                check(url.isNotBlank())
                val fmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")
                // With a from date, the message is a fixed statement text naming the period.
                // Otherwise the server message, URL and expiry line are joined by newlines with
                // blanks dropped, so an empty message and expiry leave just the URL.
                val message = route.from?.let {
                    "Sayın müşterimiz, ${it.format(fmt)} - ${route.to?.format(fmt) ?: ""} dönemine ait cari ekstreniz aşağıdaki bağlantıda sunulmuştur.\n\nBelgeyi görüntüle:\n$url\n\nBağlantı süresi: ${sText(link, "expiresAt")}"
                } ?: listOf(sText(link, "documentMessage"), url, sText(link, "expiresAt").takeIf { it.isNotBlank() }?.let { "Bağlantı süresi: $it" }.orEmpty()).filter { it.isNotBlank() }.joinToString("\n")
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }, "Belgeyi paylaş"))
            } catch (err: CancellationException) { throw err } catch (err: Exception) { if (isCurrent()) error = err.userMessage("Paylaşım bağlantısı oluşturulamadı.") } finally { busy = false }
        }
    }

    Scaffold(topBar = { PremiumTopBar("Belge paylaşımı", close) }) { inset -> Column(modifier = Modifier.padding(inset).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (busy) CircularProgressIndicator()
        // Disabling the button while busy matches the guard in share().
        Button(onClick = ::share, enabled = !busy) { Text("Belgeyi paylaş") }
    } }
}
