/*
 * Starts a campaign status toggle through campaignsScreenMutate and hands it a
 * SaveCampaignStatusAction. The model is captured when this object is built. The toggle direction
 * therefore comes from the active flag the form had when this handler was created, not from its
 * value at the time of the click.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignList
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class ToggleCampaignAction(
    private val model: CampaignForm,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val notice: MutableState<String?>,
    private val refresh: MutableIntState,
    private val coroutine: CoroutineScope,
    private val list: MutableState<CampaignList?>,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The same shared list, saving, loading, notice and error states are passed here as in the
        // save flow.
        campaignsScreenMutate(
            coroutine = coroutine,
            list = list,
            saving = saving,
            loading = loading,
            identity = identity,
            origin = origin,
            notice = notice,
            error = error,
            action = SaveCampaignStatusAction(model, identity, origin, notice, refresh),
        )
    }
}
