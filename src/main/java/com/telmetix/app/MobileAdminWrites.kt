package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// The administration screen's write, for its pieces that hold its state (SaveAdminRecord, MobileAdminInviteAction):
// ignored while a load or another write runs or once the session is stale; on success the notice is shown,
// `completed` gets the saved id and the screen reloads.
private fun adminWrite(
    scope: CoroutineScope, loading: MutableState<Boolean>, saving: MutableState<Boolean>, identity: MobileSessionScope, origin: String,
    failure: (String?) -> Unit, notice: (String?) -> Unit, refresh: MutableIntState, path: String, token: String, input: JsonObject, completed: (Long) -> Unit,
) {
    fun current() = ApiProvider.currentScope == identity && ApiProvider.baseURL == origin
    if (loading.value || saving.value || !current()) return
    saving.value = true; failure(null); notice(null)
    scope.launch {
        try {
            val saved = ApiProvider.api.saveAdmin(path, token, input)
            if (current()) { notice(saved.message); completed(saved.id); refresh.intValue++ }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (current()) failure(userMessage(error, "İşlem tamamlanamadı."))
        } finally {
            saving.value = false
        }
    }
}

internal fun mobileAdminWrite(
    scope: CoroutineScope, loading: MutableState<Boolean>, saving: MutableState<Boolean>, identity: MobileSessionScope, origin: String,
    error: MutableState<String?>, message: MutableState<String?>, refresh: MutableIntState, path: String, token: String, input: JsonObject,
) = adminWrite(scope, loading, saving, identity, origin, { error.value = it }, { message.value = it }, refresh, path, token, input) { }

internal fun write(
    scope: CoroutineScope, loading: MutableState<Boolean>, saving: MutableState<Boolean>, identity: MobileSessionScope, origin: String,
    error: MutableState<String>, message: MutableState<String>, refresh: MutableIntState, path: String, token: String, input: JsonObject, completed: (Long) -> Unit,
) = adminWrite(scope, loading, saving, identity, origin, { error.value = it.orEmpty() }, { message.value = it.orEmpty() }, refresh, path, token, input, completed)

// A typed or chosen value of the administration form's field (MobileAdminScreenFieldItem), as the screen's own form keeps it.
internal class FieldChanged(
    private val field: CommercialField,
    private val model: AdminForm,
    private val values: MutableState<Map<String, String>>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        values.value = values.value + (field.key to value)
    }
}
