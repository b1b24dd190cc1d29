/*
 * Handles a save click. It always increments the attempt counter first. If a field is invalid it
 * only scrolls to that field's section and stops. Otherwise it builds the request input, sending
 * any build error to the error state, and passes a SaveCampaignAction to campaignsScreenMutate,
 * which receives the shared list, saving, loading, notice and error states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignList
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitCampaignAction(
    private val firstInvalid: CommercialField?,
    private val model: CampaignForm,
    private val coroutine: CoroutineScope,
    private val attempts: MutableState<Int>,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val campaignScroll: LazyListState,
    private val fields: MutableState<Map<String, String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val selected: MutableState<Long?>,
    private val refresh: MutableIntState,
    private val list: MutableState<CampaignList?>,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setAttempts(attempts, getAttempts(attempts) + 1)
        // An invalid field blocks saving; scroll to the section that holds it instead.
        if (firstInvalid != null) {
            // indexOfFirst gives -1 when no section holds the key, and ScrollToFieldAction then
            // does nothing.
            val sectionIndex = model.sections.indexOfFirst { section ->
                section.fields.any { field -> field.key == firstInvalid.key }
            }
            // Each non-null error or notice counts as one extra list item above the sections. Both
            // present gives 2, neither gives 0.
            val messageCount = (if (getError(error) == null) 0 else 1) + (if (getNotice(notice) == null) 0 else 1)
            coroutine.launch { ScrollToFieldAction(campaignScroll, sectionIndex, messageCount)(this) }
            return
        }
        // A null result ends the click with nothing saved; the sink has already received the error
        // message.
        val input = campaignInput(model, getFields(fields), CampaignInputErrorSink(error)) ?: return
        campaignsScreenMutate(
            coroutine = coroutine,
            list = list,
            saving = saving,
            loading = loading,
            identity = identity,
            origin = origin,
            notice = notice,
            error = error,
            action = SaveCampaignAction(model, input, identity, origin, notice, selected, refresh),
        )
    }
}
