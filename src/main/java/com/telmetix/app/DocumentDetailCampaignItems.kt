/*
 * Shows the document's optional campaigns as checkboxes, followed by an apply button. The checked
 * set, pending, comes from the unsaved edits in campaignChanges. When that is null, it comes from
 * the recorded revision ids, keeping only those that an option offers. The same pending set is
 * passed to each checkbox's toggle callback and to the save action.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DocumentDetailCampaignItems(
    document: JsonObject,
    options: List<JsonObject>,
    campaignChanges: MutableState<Set<Long>?>,
    campaignSaving: MutableState<Boolean>,
    campaignScope: CoroutineScope,
    id: Long,
    error: MutableState<String?>,
    reload: MutableState<Int>,
    posting: MutableState<Boolean>,
) {
    // A missing array gives an empty set, and repeated ids collapse into one.
    val recorded = document.getAsJsonArray("selectedCampaignRevisionIds")?.map(JsonElement::getAsLong)?.toSet().orEmpty()
    // Example: recorded {5, 9} and offered {5, 7} make pending {5}, so only revision 5 starts
    // checked.
    val available = options.map { it.long("revisionId") }.toSet()
    // Unsaved edits win; otherwise show the recorded selection limited to the offered campaigns.
    val pending = campaignChanges.value ?: recorded.intersect(available)
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionLabel("İSTEĞE BAĞLI KAMPANYALAR")
        if (document.bool("campaignSelectionInvalid", false)) Text("Kayıtlı seçimi güncelleyin.")
        options.forEach { item ->
            val revision = item.long("revisionId")
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Toggling is disabled while campaignSaving is true.
                Checkbox(
                    checked = revision in pending,
                    onCheckedChange = documentDetailCampaignToggle(pending, revision, campaignChanges),
                    enabled = !campaignSaving.value,
                )
                Text(item.text("name"))
            }
        }
        // The apply button also stays disabled while the document is being posted.
        KobiButton(
            onClick = CampaignSaveAction(
                campaignScope, campaignSaving, id, document, pending, campaignChanges, error, reload,
            ),
            enabled = !campaignSaving.value && !posting.value, content = { Text("Kampanyaları uygula") },
        )
    }
}
