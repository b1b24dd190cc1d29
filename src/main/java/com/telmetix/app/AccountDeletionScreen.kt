package com.telmetix.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Renders the account deletion flow as one scrolling form. It moves through a request step (email,
 * password and two acknowledgements), an email-code step, and a privacy page. Every server call
 * goes through runAction, so only one request runs at a time. Passing verify = true opens straight
 * on the code step, and back navigation then leaves the screen instead of returning to the request
 * step.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountDeletionScreen(back: () -> Unit, verify: Boolean = false) {
    val context = LocalContext.current
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Each piece of state is keyed on identity and origin, so switching session or server resets
    // the whole form to its initial values.
    var info by remember(identity, origin) { mutableStateOf<AccountDeletionInfo?>(null) }
    var email by remember(identity, origin) { mutableStateOf("") }
    var password by remember(identity, origin) { mutableStateOf("") }
    var code by remember(identity, origin) { mutableStateOf("") }
    var scopeReviewed by remember(identity, origin) { mutableStateOf(false) }
    var retentionReviewed by remember(identity, origin) { mutableStateOf(false) }
    var finalConfirmation by remember(identity, origin) { mutableStateOf(false) }
    // This one is also keyed on verify, so a caller changing verify restarts the step from that
    // value.
    var verifying by remember(identity, origin, verify) { mutableStateOf(verify) }
    var showPrivacy by remember(identity, origin) { mutableStateOf(false) }
    var busy by remember(identity, origin) { mutableStateOf(false) }
    var error by remember(identity, origin) { mutableStateOf<String?>(null) }
    var notice by remember(identity, origin) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Results only apply while the session and server that started the request are still active.
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // Ignores taps while a call is running or after the session or server has changed. busy is set
    // before launching, so a second tap in the same frame is also dropped.
    fun runAction(action: suspend () -> Unit) {
        if (busy || !current()) return
        busy = true
        error = null
        scope.launch {
            try {
                action()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // Failures are shown only for the session that started them; otherwise they are
                // dropped silently.
                if (current()) error = userMessage(exception, "İşlem tamamlanamadı.")
            } finally {
                // Runs on success, failure and cancellation alike, so busy never stays stuck at
                // true.
                busy = false
            }
        }
    }
    // The email field is overwritten with the server's value on every load, including the reload
    // after a successful verification.
    suspend fun loadInfo() {
        val loaded = ApiProvider.api.accountDeletionInfo()
        if (current()) {
            info = loaded
            email = loaded.email
        }
    }
    // Loads once on entry and again whenever the session or server changes. The reset busy state
    // lets runAction proceed.
    LaunchedEffect(identity, origin) { runAction { loadInfo() } }
    // Does nothing while busy. Otherwise it closes the privacy page first, then leaves the code
    // step (clearing code and confirmation), and only then calls back.
    val navigateBack = {
        if (!busy) {
            when {
                showPrivacy -> showPrivacy = false
                // When the screen was opened with verify = true, back from the code step exits the
                // screen instead of showing the request form.
                verifying && !verify -> {
                    verifying = false
                    code = ""
                    finalConfirmation = false
                }
                else -> back()
            }
        }
    }
    // Called directly rather than through runAction, so it works without a session check. A
    // missing mail app only sets an error message.
    val mailSupport: () -> Unit = {
        try {
            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bilgi@destek.example")))
        } catch (exception: ActivityNotFoundException) {
            error = "E-posta uygulaması bulunamadı. Destek adresi bilgi@destek.example"
        }
    }
    // The system back gesture follows the same order as the top-bar back button.
    BackHandler(onBack = navigateBack)
    Scaffold(topBar = { TopAppBar(title = { Text(if (showPrivacy) "Gizlilik politikası" else if (verifying) "E-posta ile son onay" else "Hesap ve veri silme", maxLines = 2, overflow = TextOverflow.Ellipsis) }, navigationIcon = { TextButton(onClick = navigateBack, enabled = !busy) { Text("‹ Geri") } }) }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            notice?.let { Text(it) }
            val loaded = info
            // Until info is loaded, only the status lines and a retry button are shown. The button
            // is hidden while a load is running.
            if (loaded == null) {
                if (!busy) Button(onClick = { runAction { loadInfo() } }) { Text("Tekrar dene") }
                return@Column
            }
            // The privacy page replaces the rest of the form, so its return skips both steps.
            if (showPrivacy) {
                Text("Örnek Yazılım · 17 Ekim 2026")
                Text("Bu metin uKobi Satış web, iOS ve Android uygulamaları ile uKobi SMS Android yardımcı uygulamasını kapsar.")
                DeletionSections(loaded.privacy)
                TextButton(onClick = mailSupport) { Text("Destek ekibine e-posta gönder") }
                return@Column
            }
            val requestDeletionScope = loaded.explanation
            DeletionSections(requestDeletionScope)
            TextButton(onClick = mailSupport, enabled = !busy) { Text("Destek ekibine e-posta gönder") }
            TextButton(onClick = { showPrivacy = true }, enabled = !busy) { Text("Örnek Yazılım Gizlilik Politikası ve eklerini okumayı açtım") }
            // The code step hides the previous-request summary and the request form.
            if (verifying) {
                Text("2. E-posta koduyla son onay", style = MaterialTheme.typography.titleMedium)
                Text("E-postanızdaki 8 haneli kodu girin. Kod 10 dakika geçerlidir ve bir kez kullanılabilir. Yeni kod istediğinizde önceki kod geçersiz olur. Spam klasörünüzü de kontrol edin.")
                // Non-digits are dropped and the length is capped, so "12a3 45-6789" becomes
                // "12345678". The submit button needs exactly 8 digits.
                OutlinedTextField(code, { value -> code = value.filter(Char::isDigit).take(8) }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("8 haneli e-posta kodu") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                DeletionCheck(
                    "Hesabımın ve ilişkili kişisel verilerimin silinmesini talep ediyorum. Talebimin destek ekibine gönderilmesini onaylıyorum.",
                    finalConfirmation,
                    !busy
                ) { value -> finalConfirmation = value }
                // The steps run in order, and a thrown error skips the rest. A failed verify keeps
                // the code on screen, while a failure in the final reload still leaves the success
                // notice and the step closed.
                Button(
                    onClick = { runAction { ApiProvider.api.verifyAccountDeletion(code, finalConfirmation, loaded); notice = "Silme talebiniz Android üzerinden alındı."; verifying = false; code = ""; finalConfirmation = false; loadInfo() } },
                    enabled = !busy && finalConfirmation && code.length == 8,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Hesap ve veri silme talebini Android üzerinden gönder") }
                // Clears the typed code and confirmation, so reopening the step starts empty.
                TextButton(onClick = { verifying = false; code = ""; finalConfirmation = false }, enabled = !busy) { Text("Kodu göndermeden son onayı iptal et") }
                return@Column
            }
            // Shows the last request's number and status whenever the server returns one, even if
            // a new request is not allowed.
            loaded.request?.let {
                Text("Son talebiniz", style = MaterialTheme.typography.titleMedium)
                Text("Takip numarası · ${it.number}")
                Text("Destek kaydı durumu · ${it.status}")
                Text("Silme işleminin sonucunu size gönderilen bildirimden kontrol edin.")
            }
            // When the server disallows a new request, the form and the bottom cancel button are
            // both hidden.
            if (!loaded.canRequest) return@Column
            Text("1. Hesabınızı doğrulayın", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("E-posta") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), enabled = !busy, label = { Text("Şifre") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
            DeletionCheck(
                "Kendi hesabım ve ilişkili kişisel verilerim için silme talebi oluşturduğumu, tamamlanan silmenin geri alınamayacağını anladım.",
                scopeReviewed,
                !busy
            ) { value -> scopeReviewed = value }
            DeletionCheck(
                "E-posta onayından sonra 24 saatlik hesap silme sürecini ve tüm veri kategorilerini kapsayan en fazla 30 günlük saklama süresini okudum.",
                retentionReviewed,
                !busy
            ) { value -> retentionReviewed = value }
            // The password is cleared only after a successful request; on failure it stays so the
            // user can retry. Both acknowledgements must be checked.
            Button(
                onClick = { runAction { ApiProvider.api.requestAccountDeletion(email, password, scopeReviewed, retentionReviewed, loaded); notice = "Doğrulama kodu gönderildi."; code = ""; finalConfirmation = false; verifying = true; password = "" } },
                enabled = !busy && email.isNotBlank() && password.isNotEmpty() && scopeReviewed && retentionReviewed
            ) { Text("E-posta doğrulama kodu gönder") }
            // Calls back directly, bypassing navigateBack, because on this step there is no inner
            // page to close.
            TextButton(onClick = back, enabled = !busy) { Text("Silmekten vazgeç") }
        }
    }
}
/**
 * Renders each section's title followed by its paragraphs, in list order. An empty list renders
 * nothing.
 */
@Composable
private fun DeletionSections(sections: List<AccountDeletionSection>) { sections.forEach { section -> Text(section.title, style = MaterialTheme.typography.titleMedium); section.paragraphs.forEach { paragraph -> Text(paragraph) } } }

/**
 * Only the checkbox toggles the value; the label beside it is plain text with no click handling.
 */
@Composable
private fun DeletionCheck(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled); Text(label) }
