/*
 * Renders the login form as one Compose column: the credential fields, a forgot-password link, an
 * optional remember-me checkbox, an error banner, the submit button, a version line and optional
 * update controls. State is hoisted: the class holds MutableState holders and callbacks supplied
 * by the caller, and Content reads them and writes user input back. Sign-in, recovery and updating
 * are left to the caller's callbacks. The email field's Next key moves focus to the password field
 * through the shared FocusRequester, and the password field's Done key calls signIn. Within this
 * file, SharedPreferences is written only by the remember-me checkbox.
 */
package com.telmetix.app

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton

/**
 * Bundles the screen's hoisted state and callbacks so Content can be called without parameters,
 * apart from the test-system flag. credentials may be null, and then the remember-me row is
 * hidden. canSubmit enables the submit button and is not read anywhere else here. updateRequired
 * is only passed on to the submit button's label.
 */
internal class LoginScreenColumnContent(
    private val credentials: SharedPreferences?,
    private val signIn: () -> Unit,
    private val canSubmit: Boolean,
    private val updateMessage: String?,
    private val hasUpdate: Boolean,
    private val update: () -> Unit,
    private val emailState: MutableState<String>,
    private val passwordFocus: FocusRequester,
    private val passwordState: MutableState<String>,
    private val revealPasswordState: MutableState<Boolean>,
    private val focusManager: FocusManager,
    private val showRecoveryState: MutableState<Boolean>,
    private val submitState: MutableState<Boolean>,
    private val rememberLoginState: MutableState<Boolean>,
    private val server: String,
    private val errorState: MutableState<String?>,
    private val updateRequired: Boolean,
) {
    /**
     * testSystemState is passed per call rather than held by the class, and it only affects the
     * prefix of the version line.
     */
    @Composable
    fun Content(
        testSystemState: MutableState<Boolean>,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Hesabınıza giriş yapın",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
            )
            // Both text fields share one colour set, so the email and password fields keep the
            // same container, border and cursor colours in focused and unfocused states.
            val colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = salesInk,
                unfocusedContainerColor = salesInk,
                cursorColor = dashboardHighlight,
                focusedBorderColor = dashboardHighlight,
                unfocusedBorderColor = dashboardBorder,
                focusedPlaceholderColor = dashboardMuted,
                unfocusedPlaceholderColor = dashboardMuted,
            )
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    "E-posta veya telefon",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Each keystroke replaces emailState's value, and the field shows whatever that
                // state holds. The keyboard type is plain text because the field takes either an
                // email address or a phone number. The Next action works only because
                // passwordFocus is attached to the password field below.
                OutlinedTextField(
                    value = emailState.value,
                    onValueChange = { emailState.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("login.email"),
                    placeholder = { Text("E-posta adresiniz veya telefon numaranız") },
                    leadingIcon = { Icon(Icons.Outlined.Email, contentDescription = null) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next,
                    ),
                    keyboardActions = KeyboardActions(
                        onNext = { passwordFocus.requestFocus() },
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = colors,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    "Şifre",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Attaching passwordFocus here gives the email field's Next action a target.
                // Without this modifier, calling requestFocus on that requester would have no
                // field to focus.
                OutlinedTextField(
                    value = passwordState.value,
                    onValueChange = { passwordState.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("login.password")
                        .focusRequester(passwordFocus),
                    placeholder = { Text("Şifreniz") },
                    leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
                    trailingIcon = {
                        PasswordVisibilityIcon(revealPasswordState)
                    },
                    visualTransformation = if (revealPasswordState.value) {
                        // When revealPasswordState is true the password is shown as typed, and
                        // otherwise each character is masked. PasswordVisibilityIcon in the
                        // trailing slot receives the same state and switches between the two.
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { signIn() },
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    colors = colors,
                )
            }
            // Focus is cleared before showRecoveryState is set, so neither text field keeps focus
            // once recovery is requested. The link is disabled while submitState is true, so
            // recovery cannot start during a sign-in.
            KobiTextButton(
                onClick = {
                    focusManager.clearFocus()
                    showRecoveryState.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .testTag("login.forgotPassword"),
                enabled = !submitState.value,
            ) {
                Text("Şifremi unuttum")
            }
            // Testing the private val credentials lets it be smart-cast to non-null inside the
            // checkbox lambda. Without preferences there is nowhere to persist the choice, so the
            // row is not shown.
            if (credentials != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The on-screen state changes before the preferences edit, so the checkbox
                    // reflects the tap at once. The checkbox is also disabled while submitState is
                    // true.
                    Checkbox(
                        checked = rememberLoginState.value,
                        onCheckedChange = { checked ->
                            rememberLoginState.value = checked
                            // Persist the choice; stored credentials are dropped when it is turned off
                            credentials.edit {
                                // The flag is written on every toggle. Checking stores true
                                // together with the current server. Unchecking stores false and
                                // removes username and password, but any login.server value
                                // written earlier stays in place.
                                putBoolean("login.remember", checked)
                                if (checked) {
                                    putString("login.server", server)
                                } else {
                                    remove("login.username")
                                    remove("login.password")
                                }
                            }
                        },
                        enabled = !submitState.value,
                    )
                    Text("Bu cihazda beni hatırla")
                }
            }
            // The banner appears whenever errorState holds a non-null message, including an empty
            // string, and disappears when the caller sets it back to null.
            errorState.value?.let { message ->
                ErrorBanner(message)
            }
            // The button calls the same signIn callback as the password field's Done action. When
            // disabled, it uses salesInk, the fields' container colour, as its background.
            KobiButton(
                onClick = signIn,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("login.submit")
                    .heightIn(min = 48.dp),
                enabled = canSubmit,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = salesAccent,
                    disabledContainerColor = salesInk,
                    disabledContentColor = dashboardMuted,
                ),
            ) {
                // The button's label is delegated to LoginSubmitContent, which receives
                // updateRequired and the submitting flag.
                LoginSubmitContent(
                    updateRequired = updateRequired,
                    submitState = submitState,
                )
            }
            Text(
                text = buildString {
                    // With the test-system flag set, the line reads "TEST SİSTEMİ · Android
                    // 2.36.10". Otherwise it is just "Android 2.36.10".
                    if (testSystemState.value) append("TEST SİSTEMİ · ")
                    append("Android 2.36.10")
                },
                modifier = Modifier.fillMaxWidth(),
                color = dashboardMuted,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
            // The message is shown whenever it is non-null, independently of hasUpdate, so it can
            // appear without the update button.
            updateMessage?.let {
                Text(
                    it,
                    color = dashboardMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The update button is added only when hasUpdate is true, and tapping it invokes the
            // caller's update callback.
            if (hasUpdate) {
                KobiOutlinedButton(
                    onClick = update,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    KobiIcon(
                        KobiIcons.Logout,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    // Places an 8 dp gap between the 18 dp icon and the button text.
                    Spacer(Modifier.width(8.dp))
                    Text("Uygulamayı Güncelle")
                }
            }
        }
    }
}
