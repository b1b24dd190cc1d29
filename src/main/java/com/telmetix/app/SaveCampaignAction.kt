/*
 * Saves a campaign form: the validated input and the form's revision go out in one JSON body with
 * the session token. After the call returns, the results are applied only if the session that
 * started the save is still current. In that case it posts a success notice, selects the returned
 * campaign id and bumps the refresh counter.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.MobileSessionScope

internal class SaveCampaignAction(
    private val model: CampaignForm,
    private val input: JsonObject,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val notice: MutableState<String?>,
    private val selected: MutableState<Long?>,
    private val refresh: MutableIntState
) : suspend (String) -> Unit {
    override suspend fun invoke(token: String) {
        val result = ApiProvider.api.saveCampaign(token, JsonObject().apply {
            add("input", input)
            addProperty("expectedRevision", model.revision)
        })
        // The call suspends, so the session may have changed by now; skipping the updates keeps
        // stale results out of a newer session's screen state.
        if (isCurrentSession(identity, origin)) {
            // An id of 0L selects the first message and any other id selects the revision message.
            setNotice(notice, if (model.id == 0L) "Kampanya kaydedildi." else "Kampanya revizyonu kaydedildi.")
            setSelected(selected, result.id)
            setRefresh(refresh, getRefresh(refresh) + 1)
        }
    }
}
