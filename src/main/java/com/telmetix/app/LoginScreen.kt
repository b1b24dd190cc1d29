/*
 * Runs sign-in. The stored username and remember flag come from the private "login" preferences,
 * and the server's info is fetched each time the server URL changes. That info is compared with
 * APP_VERSION through newer to offer an update or block sign-in. signIn logs in and fetches the
 * permissions, then saves or removes the username, clears the password and calls signedIn. The
 * test-system switch changes ApiProvider's system and reads back its base URL, which re-keys the
 * server and info state. The password recovery dialog opens on top while showRecovery is true.
 */
package com.telmetix.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.LoginRequest
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The sign-in screen: owns the state that LoginScreenColumnContent renders, signs in through
 * ApiProvider and hands the session's permissions to [signedIn].
 */
@Composable
internal fun LoginScreen(sessionNotice: String?, clearSessionNotice: () -> Unit, signedIn: (Set<String>) -> Unit) {
    val context = LocalContext.current
    // Read once per composition lifetime.
    val credentials = remember { context.getSharedPreferences("login", Context.MODE_PRIVATE) }
    // Prefills the stored username, or empty text when none is stored.
    val email = remember { mutableStateOf(credentials.getString("login.username", null).orEmpty()) }
    val password = remember { mutableStateOf("") }
    val revealPassword = remember { mutableStateOf(false) }
    val showRecovery = remember { mutableStateOf(false) }
    val submit = remember { mutableStateOf(false) }
    val rememberLogin = remember { mutableStateOf(credentials.getBoolean("login.remember", false)) }
    val error = remember { mutableStateOf<String?>(null) }
    val testSystem = remember { mutableStateOf(ApiProvider.testSystem) }
    // Keyed on the test-system flag so a switch re-reads ApiProvider.baseURL; the switch also sets
    // it directly.
    val server = remember(testSystem.value) { mutableStateOf(ApiProvider.baseURL) }
    // Keyed on the server, so a new server drops the old info until its own fetch returns.
    val info = remember(server.value) { mutableStateOf<com.telmetix.app.data.SystemInfo?>(null) }
    val passwordFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(server.value) {
        // A failed fetch leaves info null, so neither update flag is set and sign-in stays
        // allowed.
        info.value = runCatching { ApiProvider.api.systemInfo() }.getOrNull()
    }
    // Example: applicationVersion "2.37" against "2.36.10" gives 2-2=0, then 37-36=1, so hasUpdate
    // is true.
    val hasUpdate = info.value?.let { newer(it.applicationVersion, APP_VERSION) } == true
    val updateRequired = info.value?.let { newer(it.minimumMobileApiVersion, APP_VERSION) } == true
    // The password is not trimmed, so spaces alone count; submit being false stops a second
    // sign-in while one runs.
    val canSubmit = email.value.isNotBlank() && password.value.isNotEmpty() && !submit.value && !updateRequired

    fun signIn() {
        // canSubmit is the value from the composition that built this signIn.
        if (!canSubmit) return
        submit.value = true
        error.value = null
        // Clears the session notice so an old ended-session banner does not stay over a new
        // attempt.
        clearSessionNotice()
        scope.launch {
            try {
                // The email is trimmed, and the password is sent exactly as typed.
                ApiProvider.api.login(LoginRequest(email.value.trim(), password.value, ApiProvider.deviceId))
                // If fetching permissions throws, the catch below shows the error and the
                // preferences stay untouched.
                val permissions = ApiProvider.sessionPermissions()
                credentials.edit().apply {
                    // When remembering, it stores the username and server. Otherwise it removes
                    // only the username, leaving any stored server.
                    if (rememberLogin.value) putString("login.username", email.value.trim()).putString("login.server", server.value)
                    else remove("login.username")
                }.apply()
                // Cleared only on success, so a failed attempt keeps the password for a retry.
                password.value = ""
                signedIn(permissions)
            } catch (exception: CancellationException) {
                // Kotlin's coroutine CancellationException is this same JVM class, so cancellation
                // passes through instead of becoming an error message.
                throw exception
            } catch (exception: Exception) {
                // A refused sign-in (401) shows the server's own reason, not the ended-session text.
                error.value = (exception as? HttpException)?.takeIf { it.code() == 401 }?.serverMessage() ?: exception.userMessage("Giriş yapılamadı.")
            } finally {
                // Runs on success, failure and cancellation alike, re-enabling the button and the
                // switch.
                submit.value = false
            }
        }
    }

    Column(
        Modifier.fillMaxSize().background(salesInk).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        sessionNotice?.let { ErrorBanner(it) }
        // White content colour for text drawn on the salesInk background.
        CompositionLocalProvider(LocalContentColor provides Color.White) { LoginScreenColumnContent(
            credentials = credentials,
            signIn = ::signIn,
            canSubmit = canSubmit,
            updateMessage = info.value?.takeIf { hasUpdate }?.applicationVersion?.let { "Yeni sürüm: $it" },
            hasUpdate = hasUpdate,
            update = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))) },
            emailState = email,
            passwordFocus = passwordFocus,
            passwordState = password,
            revealPasswordState = revealPassword,
            focusManager = LocalFocusManager.current,
            showRecoveryState = showRecovery,
            submitState = submit,
            rememberLoginState = rememberLogin,
            server = server.value,
            errorState = error,
            updateRequired = updateRequired,
        ).Content(testSystem) }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Switch(
                checked = testSystem.value,
                onCheckedChange = { enabled ->
                    runCatching { ApiProvider.selectTestSystem(enabled) }
                        .onFailure { error.value = it.message }
                    testSystem.value = ApiProvider.testSystem
                    server.value = ApiProvider.baseURL
                },
                enabled = !submit.value,
                modifier = Modifier.testTag("login.testSystem"),
            )
            Text("Test sistemi", color = Color.White, modifier = Modifier.padding(start = 8.dp))
        }
    }
    // The dialog starts from the email typed so far.
    if (showRecovery.value) PasswordRecoveryDialog(email.value) { showRecovery.value = false }
}

@Composable
private fun PasswordRecoveryDialog(initial: String, close: () -> Unit) {
    // Remembered at first show, so later changes to the email do not reach an open dialog.
    val identifier = remember { mutableStateOf(initial) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val sent = remember { mutableStateOf(false) }
    val send = LoginPasswordRecoverySendAction(rememberCoroutineScope(), busy, error, identifier, sent)
    val label = LoginPasswordRecoveryButtonLabel(busy)
    AlertDialog(
        onDismissRequest = close,
        title = { Row { ForgotPasswordLabel() } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Once sent, the field gives way to the confirmation and the send button
                // disappears, leaving only Kapat.
                if (sent.value) {
                    Text("Şifre yenileme bağlantısı gönderildi.")
                } else {
                    OutlinedTextField(
                        value = identifier.value,
                        onValueChange = { identifier.value = it },
                        label = { Text("E-posta veya telefon") },
                        singleLine = true,
                        enabled = !busy.value,
                        modifier = Modifier.testTag("recovery.identifier"),
                    )
                }
                error.value?.let { ErrorBanner(it) }
            }
        },
        confirmButton = {
            if (!sent.value) KobiButton(onClick = send, enabled = !busy.value && identifier.value.isNotBlank()) {
                with(label) { invoke() }
            }
        },
        dismissButton = { KobiTextButton(onClick = close) { Text("Kapat") } },
    )
}

/** The submit button's label: blocked by a required update, busy while signing in. */
@Composable
internal fun LoginSubmitContent(updateRequired: Boolean, submitState: MutableState<Boolean>) {
    Text(
        when {
            // A required update outranks the busy label.
            updateRequired -> "Güncelleme gerekli"
            submitState.value -> "Giriş yapılıyor…"
            else -> "Giriş yap"
        },
    )
}

@Composable
internal fun PasswordVisibilityIcon(revealPasswordState: MutableState<Boolean>) {
    IconButton(onClick = { revealPasswordState.value = !revealPasswordState.value }) {
        Icon(
            if (revealPasswordState.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = if (revealPasswordState.value) "Şifreyi gizle" else "Şifreyi göster",
        )
    }
}

/**
 * The app's own version, compared against the server's application and minimum versions.
 */
internal const val APP_VERSION = "2.36.10"

/** Compares dotted version numbers part by part; a missing part counts as 0. */
internal fun newer(candidate: String, current: String): Boolean {
    // Non-numeric parts read as 0, so "2.36.beta" becomes 2, 36, 0.
    val left = candidate.split('.').map { it.trim().toIntOrNull() ?: 0 }
    val right = current.split('.').map { it.trim().toIntOrNull() ?: 0 }
    // Example: "2.36" against "2.36.10" pads to 0 at index 2, and 0-10 is negative, so the result
    // is false; equal versions also give false.
    for (index in 0 until maxOf(left.size, right.size)) {
        val difference = left.getOrElse(index) { 0 } - right.getOrElse(index) { 0 }
        if (difference != 0) return difference > 0
    }
    return false
}
