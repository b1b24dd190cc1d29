/*
 * Lets a field user phone or message a ticket's customer and later record how the call went. Every
 * attempt is written to the secure on-device store first, and only then handed to the dialer, SMS
 * or WhatsApp. ServiceCustomerContactActions opens CustomerContactDialog in "phone" or "message"
 * mode. ServiceCustomerContactPending reads the store's pending call and unsent count, reopens the
 * same dialog in "result" mode, and asks the store to flush at start, on resume and on demand.
 * Store calls are keyed by the base URL and scope identity read from ApiProvider.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CustomerContactPhone
import com.telmetix.app.data.CustomerContactRecord
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCustomerContactStore
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Label-to-body pairs for the message dialog. Entry 0's body is the initial message text. The last
 * body is empty, so choosing it clears the field for a custom message.
 */
internal val contactTemplates = listOf(
    "Yoldayız" to "Merhaba, servis ziyaretiniz için yoldayız.",
    "Adrese ulaştık" to "Merhaba, servis ziyaretiniz için adresinize ulaştık.",
    "Uygunluk" to "Merhaba, servis ziyaretiniz için uygun musunuz?",
    "Randevu" to "Merhaba, servis randevunuzu teyit etmek için sizinle iletişime geçiyoruz.",
    "Özel mesaj" to "",
)

/**
 * Returns "" when the key is missing or holds JSON null, so callers always get a non-null string.
 */
private fun JsonObject.contactText(key: String): String =
    get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

@Composable
fun ServiceCustomerContactActions(ticket: JsonObject, permissions: Set<String>) {
    // Without both permissions nothing is rendered, not even disabled buttons.
    if (!permissions.containsAll(listOf("Service.Tickets.View", "Service.Visits.ManageOwn"))) return
    // Null keeps the dialog closed. A value opens CustomerContactDialog in that mode until
    // onDismiss resets it to null.
    var mode by remember { mutableStateOf<String?>(null) }
    val readOnly = serviceDayReadOnly(permissions)
    // When serviceDayReadOnly is true, the button gets false and the click lambda also refuses to
    // change mode.
    FieldActionButton({ if (!readOnly) mode = "phone" }, Modifier, !readOnly, true) { Text("Ara") }
    FieldActionButton({ if (!readOnly) mode = "message" }, Modifier, !readOnly, true) { Text("Mesaj") }
    mode?.let {
        CustomerContactDialog(
            ticket.contactText("id").toLong(),
            ticket.contactText("customerName"),
            ticket.contactText("contactName"),
            ticket.contactText("contactPhone"),
            it,
            onDismiss = { mode = null },
        )
    }
}

@Composable
fun ServiceCustomerContactPending(permissions: Set<String>) {
    if (!permissions.containsAll(listOf("Service.Tickets.View", "Service.Visits.ManageOwn"))) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val base = ApiProvider.baseURL
    val identity = ApiProvider.currentScope
    // Opening the secure store can throw; any failure leaves store null, which turns every read
    // and flush here into a no-op.
    val store = remember(context) { null.runCatching { ServiceCustomerContactStore.secure(context) }.getOrNull() }
    val secureRevision by ServiceCustomerContactStore.revision.collectAsState()
    var pendingCall by remember { mutableStateOf<CustomerContactRecord?>(null) }
    var pendingCount by remember { mutableStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the record whose result dialog is open. It is kept separately from pendingCall, which
    // reload() can clear.
    var processResult by remember { mutableStateOf<CustomerContactRecord?>(null) }
    // Guards against overlapping flushes; the retry button is disabled while it is true.
    var busy by remember { mutableStateOf(false) }
    // On success the previous error is left as it was; only a finished sync() clears it.
    fun reload() {
        try {
            pendingCall = store?.call(base, identity)
            pendingCount = store?.pending(base, identity)?.size ?: 0
        } catch (_: Exception) {
            error = "İletişim kayıtları okunamadı; cihaz verilerini silmeyin."
        }
    }

    // The manual flag is passed straight to store.flush and distinguishes the retry button (true)
    // from automatic attempts (false).
    fun sync(manual: Boolean) {
        if (busy || store == null) return
        busy = true
        scope.launch {
            // CancellationException is rethrown so that leaving the composition cancels the
            // coroutine instead of reporting a send error.
            try { store.flush(base, identity, manual); error = null }
            catch (error: CancellationException) { throw error }
            catch (_: Exception) { error = "İletişim kaydı cihazda bekliyor. Bağlantı, oturum ve fiş erişimini kontrol edin." }
            finally { reload(); busy = false }
        }
    }

    // Restarts when the server or session scope changes, so pending items are re-read and sent for
    // the new identity.
    LaunchedEffect(base, identity) { reload(); sync(false) }
    // The store's revision flow changes from elsewhere, and each change re-reads the pending state
    // here.
    LaunchedEffect(secureRevision) { reload() }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Resume triggers a reload and an automatic flush. The observer is removed on dispose or when
    // the keys change, so only one is registered at a time.
    DisposableEffect(lifecycleOwner, base, identity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) { reload(); sync(false) }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Renders nothing when there is no pending call, no unsent record and no error.
    if (pendingCall != null || pendingCount > 0 || error != null) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            pendingCall?.let {
                Text("Bekleyen görüşme · ${it.customerName}")
                KobiOutlinedButton({ processResult = it }) { Text("Sonucu işle") }
            }
            if (pendingCount > 0) {
                Text("Gönderim bekleyen iletişim kaydı: $pendingCount")
                KobiTextButton({ sync(true) }, enabled = !busy) { Text("Tekrar gönder") }
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
    // The dialog keeps the call it was opened for: recording the result drops the pending call, and the
    // dialog stays until its record is sent.
    processResult?.let {
        // The pending record is passed as existing, so the dialog starts with it as the active
        // call to resolve.
        CustomerContactDialog(
            it.ticketId, it.customerName, it.contactName, it.phone, "result", it,
        ) { processResult = null; reload() }
    }
}

/**
 * One dialog with three modes: "phone", "message" and, for any other value, "result". In each mode
 * confirm() saves to the store before leaving the app, then flushes.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CustomerContactDialog(
    ticket: Long,
    customer: String,
    contactName: String,
    contactPhone: String,
    initialMode: String,
    existing: CustomerContactRecord? = null,
    onDismiss: () -> Unit,
) {
    // Read from ApiProvider, not from a parameter. When it is true, the confirm button stays
    // disabled.
    val locked = serviceDayReadOnly(ApiProvider.currentPermissions)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so records and flushes use the server and identity that were
    // current when the dialog opened.
    val base = remember { ApiProvider.baseURL }
    val identity = remember { ApiProvider.currentScope }
    val store = remember(context) { null.runCatching { ServiceCustomerContactStore.secure(context) }.getOrNull() }
    // A number that normalize rejects becomes null. That disables confirm and shows the
    // invalid-number warning.
    val phone = remember(contactPhone) { runCatching { CustomerContactPhone.normalize(contactPhone) }.getOrNull() }
    var mode by remember { mutableStateOf(initialMode) }
    // Starts as the passed-in record in result mode. In phone mode it is replaced by the record
    // that recordCallRequest returns.
    var active by remember { mutableStateOf(existing) }
    var channel by remember { mutableStateOf("whatsapp") }
    var text by remember { mutableStateOf(contactTemplates[0].second) }
    var duration by remember { mutableStateOf("") }
    // Minutes and seconds are typed separately and combined in confirm().
    var durationSeconds by remember { mutableStateOf("") }
    var outcome by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // With closeAfter true, onDismiss runs in finally, so the dialog closes after the flush
    // attempt whether it succeeded or failed.
    fun sync(closeAfter: Boolean = false) = scope.launch {
        try { store?.flush(base, identity) }
        catch (error: CancellationException) { throw error }
        catch (_: Exception) {
            error = "İletişim kaydı cihazda saklandı; daha sonra tekrar gönderilebilir."
        } finally {
            if (closeAfter) onDismiss()
        }
    }
    // Each branch saves to the store first and only then starts the external activity. A failed
    // save returns early, so nothing is dialed or sent without a stored record.
    fun confirm() {
        val number = phone ?: return
        if (store == null) { error = "Güvenli kayıt açılamadı; işlem kullanılamıyor."; return }
        if (mode == "phone") {
            // Checked again here because the device state may have changed since the button was
            // enabled.
            if (!canCall(context, number)) { error = "Bu cihazda telefon araması kullanılamıyor."; return }
            active = runCatching {
                store.recordCallRequest(base, identity, ticket, customer, contactName, number)
            }.getOrElse { error = "Arama isteği cihaz güvenli deposuna kaydedilemedi."; return }
            context.startActivity(callIntent(number))
            sync(closeAfter = true)
            return
        }
        if (mode == "message") {
            // Returns null when no app can handle the chosen channel. That is checked before
            // anything is recorded.
            val intent = messageIntent(context, number, text, channel)
            if (intent == null) { error = "Seçilen mesaj uygulaması bu cihazda yok."; return }
            runCatching {
                store.recordMessageIntent(base, identity, ticket, customer, contactName, number, channel, text)
            }.onFailure { error = "Mesaj oluşturulamadı; el ile yeniden deneme yapılmadı."; return }
            context.startActivity(intent)
            sync(closeAfter = true)
            return
        }
        // Only result mode reaches this point; phone and message modes have already returned.
        if (outcome == null) { error = "Sonuç seçin."; return }
        val call = active ?: run { error = "İşlenecek görüşme bulunamadı."; return }
        // Example: minutes "2" and seconds "30" give 150; "" and "45" give 45; both blank give
        // null. Seconds "60" or minutes "-1" set "Süre geçersiz." A non-numeric entry parses as
        // null and counts as empty.
        val seconds = if (outcome == "completed") {
            val minutes = duration.trim().takeIf { it.isNotEmpty() }?.toIntOrNull()
            val secondsOnly = durationSeconds.trim().takeIf { it.isNotEmpty() }?.toIntOrNull()
            if (minutes == null && secondsOnly == null) null
            else (secondsOnly ?: 0).takeIf { it in 0..59 && (minutes ?: 0) >= 0 }?.let { (minutes ?: 0) * 60 + it } ?: run { error = "Süre geçersiz."; return }
        } else null
        runCatching {
            // outcome!! holds because the null case returned above. seconds is null for every
            // outcome except "completed".
            store.submitCallResult(base, identity, call.id, outcome!!, seconds)
        }.onFailure { error = "Görüşme sonucu cihaz güvenli deposuna kaydedilemedi."; return }
        // Clearing active stops the record from being submitted again while the flush runs.
        active = null
        sync(closeAfter = true)
    }

    AppAlertDialog(
        modifier = Modifier.imePadding().systemBarsPadding(),
        onDismissRequest = onDismiss,
        title = { Text(when(mode){"phone"->"Müşteriyi ara"; "message"->"Mesaj hazırla"; else->"Görüşme sonucu"}) },
        text = {
            val view = LocalView.current
            // Let the dialog window resize with the keyboard
            SideEffect {
                (view.parent as? DialogWindowProvider)?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(customer)
                Text("Ad soyad: ${contactName.ifBlank { customer }} ")
                Text("Telefon: ${phone ?: contactPhone.ifBlank { "Kaydedilmemiş" }}")
                if (phone == null) Text("Geçerli bir telefon numarası kayıtlı değil.", color = MaterialTheme.colorScheme.error)
                when(mode) {
                    "phone" -> {
                        Text("Arama, telefon uygulamasında sizin onayınızla yapılır.")
                        if (phone != null && !canCall(context, phone)) Text("Bu cihazda telefon araması kullanılamıyor.")
                    }
                    "message" -> {
                        // Both the radio button and its label button set the same channel value.
                        FlowRow { listOf("whatsapp" to "WhatsApp", "sms" to "SMS").forEach { (value,label) -> RadioButton(channel==value,{channel=value}); KobiTextButton({channel=value}) { Text(label) } } }
                        // A template replaces the whole message text rather than adding to it.
                        FlowRow(horizontalArrangement=Arrangement.spacedBy(6.dp)) { contactTemplates.forEach { (label,body) -> KobiOutlinedButton({text=body}) { Text(label) } } }
                        OutlinedTextField(text, { text = it }, label = { Text("Mesaj") }, supportingText = { Text("${text.length} karakter") }, minLines = 3)
                    }
                    else -> {
                        // atUtc is parsed as an ISO instant and shown in Europe/Istanbul time,
                        // e.g. "2024-01-01T10:00:00Z" is shown as "01.01.2024 13:00:00". A value
                        // that fails to parse is shown unchanged.
                        Text("Arama isteği: ${active?.atUtc?.let { runCatching { Instant.parse(it).atZone(ZoneId.of("Europe/Istanbul")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")) }.getOrDefault(it) }}")
                        Text("Görüşmenin sonucu ve süresi kullanıcı beyanıdır; otomatik ölçüm yapılmaz.")
                        // The first string of each pair is the value stored as outcome and passed
                        // to submitCallResult.
                        listOf("completed" to "Görüşüldü", "no_answer" to "Yanıt yok", "cancelled" to "Vazgeçildi", "unavailable" to "Arama kullanılamadı").forEach { (value,label) -> Row(verticalAlignment = Alignment.Top) { RadioButton(outcome == value, { outcome = value }); KobiTextButton({outcome=value}) { Text(label) } } }
                        // The duration fields keep their text when another outcome is chosen, but
                        // confirm() reads them only for "completed".
                        if (outcome == "completed") Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            OutlinedTextField(duration, { duration = it }, Modifier.weight(1f), label = { Text("Dakika") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                            OutlinedTextField(durationSeconds, { durationSeconds = it }, Modifier.weight(1f), label = { Text("Saniye") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                        }
                    }
                }
                // Shown in every mode. The confirm button is also disabled in this case.
                if (store == null) Text("Güvenli kayıt açılamadı; işlem kullanılamıyor.")
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { KobiTextButton({ confirm() }, enabled = !locked && store != null && phone != null && (mode != "phone" || canCall(context, phone))) { Text(when(mode){"phone"->"Onayla ve ara"; "message"->if (channel == "sms") "SMS’i aç" else "WhatsApp’ı aç"; else->"Sonucu kaydet"}) } },
        dismissButton = { KobiTextButton(onDismiss) { Text(when(mode){"message","result"->"İptal"; else->"Vazgeç"}) } },
        properties = DialogProperties(decorFitsSystemWindows = false),
    )
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
 */
private fun callIntent(phone: String) = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))

/**
 * True only if the device can make voice calls and some activity handles the dial intent. Any
 * exception counts as false.
 */
private fun canCall(context: Context, phone: String): Boolean =
    runCatching {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.let { it.isVoiceCapable && callIntent(phone).resolveActivity(context.packageManager) != null } ?: false
    }.getOrDefault(false)

/**
 * For "sms", an SMS app is addressed directly. Any other channel goes to WhatsApp.
 */
private fun messageIntent(context: Context, phone: String, text: String, channel: String): Intent? {
    if (channel == "sms") {
        // "sms_body" carries the pre-filled text to the SMS app.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", text)
        return intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }
    // WhatsApp takes the number without a leading plus, e.g. "+15551234" is sent as "15551234".
    val uri = Uri.parse("whatsapp://send").buildUpon()
        .appendQueryParameter("phone", phone.removePrefix("+"))
        .appendQueryParameter("text", text)
        .build()
    // Tries the regular WhatsApp package first, then the business one, and returns the first
    // intent that resolves, or null if neither does.
    return listOf("com.whatsapp", "com.whatsapp.w4b").firstNotNullOfOrNull { pkg ->
        Intent(Intent.ACTION_VIEW, uri).setPackage(pkg).takeIf { it.resolveActivity(context.packageManager) != null }
    }
}
