/*
 * Holds thin wrappers that read or replace the value of the one Compose MutableState each is
 * given, plus two coroutine helpers. load waits for the deletion info call and writes the result,
 * with the e-mail copied from it, only if isCurrent still holds for the identity and origin it
 * started with. A reply that arrives after a session or server switch is therefore dropped.
 * runAction guards a user action with a shared busy flag, launches it in the given scope and sends
 * any failure other than cancellation to an error state, under the same isCurrent check.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The account deletion pieces' state reads and writes, and the load and action runner they share
// (AccountDeletionScreen keeps its own copies of the same steps).

internal fun readCode(state: MutableState<String>) = state.value
/**
 * Reading value inside a composable subscribes that composable to the state, so callers recompose
 * when it changes.
 */
internal fun readConfirmed(state: MutableState<Boolean>) = state.value
internal fun emailValue(state: MutableState<String>) = state.value
internal fun passwordValue(state: MutableState<String>) = state.value
internal fun privacyValue(state: MutableState<Boolean>) = state.value
internal fun verifyingValue(state: MutableState<Boolean>) = state.value
internal fun scopeAcceptedValue(state: MutableState<Boolean>) = state.value
internal fun retentionAcceptedValue(state: MutableState<Boolean>) = state.value
internal fun setCode(state: MutableState<String>, value: String) { state.value = value }
internal fun setCodeValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setEmailValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setPasswordValue(state: MutableState<String>, value: String) { state.value = value }
/**
 * Takes a nullable state, so passing null clears the notice; setNoticeValue is for a non-null
 * state.
 */
internal fun setNotice(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setNoticeValue(state: MutableState<String>, value: String) { state.value = value }
internal fun setInfo(state: MutableState<AccountDeletionInfo?>, value: AccountDeletionInfo?) { state.value = value }
internal fun setVerifying(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setVerifyingValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setConfirmed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setConfirmedValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setPrivacyValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setScopeAcceptedValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setRetentionAcceptedValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Reads the deletion info; kept only while the same session and server are current, and prefills the e-mail. */
internal suspend fun load(identity: MobileSessionScope, origin: String, info: MutableState<AccountDeletionInfo?>, email: MutableState<String>) {
    val loaded = ApiProvider.api.accountDeletionInfo()
    if (isCurrent(identity, origin)) {
        info.value = loaded
        email.value = loaded.email
    }
}

/** One action at a time, only in the session and server it was started for; a failure's text goes to error. */
internal fun runAction(coroutine: CoroutineScope, busy: MutableState<Boolean>, identity: MobileSessionScope, origin: String, error: MutableState<in String>, action: suspend () -> Unit) {
    // The check and the flag write both happen before launch, on the caller's thread, so a second
    // tap before the coroutine starts is already refused.
    if (busy.value || !isCurrent(identity, origin)) return
    busy.value = true
    coroutine.launch {
        try {
            action()
        } catch (exception: CancellationException) {
            // Rethrown so that cancellation ends the coroutine instead of showing up as an error
            // text.
            throw exception
        } catch (exception: Exception) {
            // error is MutableState<in String>, so a MutableState<String?> is accepted as well;
            // the text is written only while the action's session and server are still current.
            if (isCurrent(identity, origin)) error.value = userMessage(exception, "İşlem tamamlanamadı.")
        } finally {
            // Once the body has started, busy is lowered on success, failure and cancellation
            // alike.
            busy.value = false
        }
    }
}
