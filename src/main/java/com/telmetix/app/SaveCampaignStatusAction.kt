/*
 * Sends the opposite of the form's current active flag as the new campaign state. If the session
 * that started the call is still current afterwards, it posts a notice and increments the refresh
 * counter so the screen reloads.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignState
import com.telmetix.app.data.MobileSessionScope

internal class SaveCampaignStatusAction(
    private val model: CampaignForm,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val notice: MutableState<String?>,
    private val refresh: MutableIntState
) : suspend (String) -> Unit {
    override suspend fun invoke(token: String) {
        ApiProvider.api.saveCampaignStatus(model.id, token, CampaignState(!model.active))
        if (isCurrentSession(identity, origin)) {
            // model.active still holds the value from before the toggle. For example, true sends
            // false and picks the first message.
            setNotice(notice, if (model.active) "Kampanya pasife alındı." else "Kampanya aktif edildi.")
            setRefresh(refresh, getRefresh(refresh) + 1)
        }
    }
}
