/*
 * Renders a form for changing the signed-in user's own password: it first fetches the password
 * policy, then submits the current, new and confirmed passwords. The LaunchedEffect loads the
 * policy, and once a policy is present the fields and rule hints appear. The button then launches
 * the change request with the token carried in that policy. Each asynchronous result is written
 * back only if ApiProvider still reports the session scope and base URL captured at composition,
 * so a response from an earlier session cannot overwrite a newer one. Going back is blocked while
 * a submission is running.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ChangeOwnPassword
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OwnPasswordPolicy
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangeOwnPasswordScreen(back: () -> Unit) {
    val scope = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Keyed on scope and origin, so a session or server change resets the policy, typed passwords,
    // error and success flag to their initial values.
    var policy by remember(scope, origin) { mutableStateOf<OwnPasswordPolicy?>(null) }
    var current by remember(scope, origin) { mutableStateOf("") }
    var password by remember(scope, origin) { mutableStateOf("") }
    var confirm by remember(scope, origin) { mutableStateOf("") }
    var errorMessage by remember(scope, origin) { mutableStateOf<String?>(null) }
    var success by remember(scope, origin) { mutableStateOf(false) }
    // These three are not keyed, so they carry across a session change; the effect below sets
    // loading again on each restart.
    var busy by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    // Incrementing this counter, for example from 0 to 1, reruns the policy load without any
    // session change.
    var retry by remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Results are applied only while the session and server are still the ones the request started with.
    fun sameSession(scope: MobileSessionScope?, origin: String) =
        ApiProvider.currentScope == scope && ApiProvider.baseURL == origin

    // Restarts whenever scope, origin or retry changes, and cancels any earlier load; loading is
    // cleared in finally even when the fetch fails.
    LaunchedEffect(scope, origin, retry) {
        loading = true
        errorMessage = null
        try {
            val result = ApiProvider.api.ownPasswordPolicy()
            if (sameSession(scope, origin)) policy = result
        } catch (exception: CancellationException) {
            // Rethrown so that a cancellation from a restart or from leaving composition is not
            // shown as a load failure.
            throw exception
        } catch (exception: Exception) {
            if (sameSession(scope, origin)) errorMessage = exception.userMessage("Şifre kuralları yüklenemedi.")
        } finally { loading = false }
    }
    // While a change request is running, neither the system back action nor the top bar button
    // navigates away.
    BackHandler { if (!busy) back() }
    Scaffold(topBar = {
        TopAppBar(title = { Text(AppStrings.android.appBarTitle) }, navigationIcon = {
            KobiTextButton(onClick = back, enabled = !busy) { Text(AppStrings.android.backButtonLabel) }
        })
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (success) Text("Şifreniz güncellendi.")
            // The form appears only after a policy has loaded; with no policy and no load running,
            // a retry button takes its place.
            policy?.let { rules ->
                PasswordField("Mevcut şifre", current, !busy) { current = it }
                PasswordField("Yeni şifre", password, !busy) { password = it }
                Text("En az ${rules.requiredLength} karakter")
                if (rules.requireUppercase) Text("En az bir büyük harf")
                if (rules.requireLowercase) Text("En az bir küçük harf")
                if (rules.requireDigit) Text("En az bir rakam")
                if (rules.requireNonAlphanumeric) Text("En az bir özel karakter")
                // A historyCount of 0 hides this hint.
                if (rules.historyCount > 0) Text("Son ${rules.historyCount} şifrenizden farklı olmalıdır.")
                PasswordField("Yeni şifre tekrar", confirm, !busy) { confirm = it }
                // Stays disabled while busy or loading, and until current and confirm are
                // non-empty and the new password reaches requiredLength; with requiredLength 8, a
                // 7-character password keeps it disabled. The other policy rules are only shown as
                // hints and are not checked here.
                KobiButton(
                    onClick = {
                        if (password != confirm) {
                            // The mismatch check runs locally, so no request is sent and busy is
                            // never set.
                            errorMessage = "Yeni şifreler eşleşmiyor."
                            return@KobiButton
                        }
                        focusManager.clearFocus()
                        busy = true
                        errorMessage = null
                        success = false
                        coroutineScope.launch {
                            try {
                                // The token comes from the policy captured when the button was
                                // tapped, not from any later reload.
                                ApiProvider.api.changeOwnPassword(rules.token, ChangeOwnPassword(current, password, confirm))
                                if (sameSession(scope, origin)) {
                                    // Fields are cleared only after a success in the same session,
                                    // so a failed attempt keeps what the user typed.
                                    current = ""
                                    password = ""
                                    confirm = ""
                                    success = true
                                }
                            } catch (exception: CancellationException) {
                                throw exception
                            } catch (exception: Exception) {
                                // An IOException gets its own message because the outcome on the
                                // server is unknown; the user is told to check signing in with the
                                // new password before retrying. Other errors go through
                                // userMessage with a fallback text.
                                if (sameSession(scope, origin)) errorMessage = if (exception is IOException) {
                                    "İşlem sonucu doğrulanamadı. Yeniden denemeden önce yeni şifrenizle giriş yapmayı kontrol edin."
                                } else exception.userMessage("Şifre güncellenemedi. Oturumunuzu ve bilgilerinizi kontrol edin.")
                            } finally { busy = false }
                        }
                    },
                    enabled = !busy && !loading && current.isNotEmpty() && password.length >= rules.requiredLength && confirm.isNotEmpty()
                ) { Text(if (busy) "Kaydediliyor…" else "Şifreyi güncelle") }
            } ?: run { if (!loading) KobiTextButton(onClick = { retry += 1 }) { Text(AppStrings.android.retryButtonLabel) } }
        }
    }
}

/**
 * A single-line masked input that trims every edit to 256 characters, so a 300-character paste
 * reaches onChange as its first 256. The caller owns the value and stores each edit through
 * onChange.
 */
@Composable
private fun PasswordField(label: String, value: String, enabled: Boolean, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.take(256)) },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
}
