/*
 * Renders a full-width save button inside a lazy list item. Every parameter passes straight into a
 * SubmitCampaignAction, which becomes the click handler, so validation, scrolling and saving all
 * happen there. The button is disabled while the saving or loading state is true, which stops a
 * second submit from starting while a request or reload is in progress.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignList
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SubmitCampaignButton(
    firstInvalid: CommercialField?,
    model: CampaignForm,
    coroutine: CoroutineScope,
    attempts: MutableState<Int>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
    campaignScroll: LazyListState,
    fields: MutableState<Map<String, String>>,
    identity: MobileSessionScope,
    origin: String,
    selected: MutableState<Long?>,
    refresh: MutableIntState,
    list: MutableState<CampaignList?>,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>
) {
    // The action is rebuilt on each recomposition, so a click uses the firstInvalid and model from
    // the latest composition.
    KobiButton(
        onClick = SubmitCampaignAction(
            firstInvalid = firstInvalid,
            model = model,
            coroutine = coroutine,
            attempts = attempts,
            error = error,
            notice = notice,
            campaignScroll = campaignScroll,
            fields = fields,
            identity = identity,
            origin = origin,
            selected = selected,
            refresh = refresh,
            list = list,
            saving = saving,
            loading = loading
        ),
        modifier = Modifier.fillMaxWidth(),
        enabled = !isSaving(saving) && !isLoading(loading)
    ) { Text("Kaydet") }
}
