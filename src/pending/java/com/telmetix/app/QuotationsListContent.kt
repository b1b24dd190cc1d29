/*
 * Fills the quotations LazyColumn from shared Compose state. A progress bar, an error banner and a
 * generated preview come first, then either the filtered list or one quotation's detail. The same
 * data state is read as a page with rows when no quotation id is set, and as a quotation detail
 * when one is. When a preview is present, neither the list nor the detail is emitted. The busy
 * flag disables row clicks and holds back the empty message.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows

import kotlinx.coroutines.CoroutineScope

/**
 * Contenu du `LazyColumn` des devis : liste filtrée, ou détail du devis
 * sélectionné avec ses lignes, versions, pièces jointes et conversions.
 */
internal class QuotationsListContent(
    private val currentPreview: LabelPreview?,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val id: MutableState<Long?>,
    private val filters: MutableState<Map<String, String>>,
    private val q: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val statusMenu: MutableState<Boolean>,
    private val statusFilter: MutableState<String>,
    private val refresh: MutableIntState,
    private val brandingSaved: MutableState<Boolean>,
    private val branding: MutableState<JsonObject?>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val data: MutableState<JsonObject?>,
    private val editing: MutableState<Boolean>,
    private val previewState: MutableState<LabelPreview?>,
    private val link: MutableState<String>,
    private val decision: MutableState<Boolean?>,
    private val upload: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val download: ManagedActivityResultLauncher<String, Uri?>,
    private val downloading: MutableState<Long?>,
    private val document: MutableState<String?>,
    private val target: MutableState<Long?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Because the class implements Function1, an instance can be passed directly as the LazyColumn
     * content; the states read here decide which items exist each time the content is rebuilt.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        with(LazyColumn) {
            // The bar is added on top of the normal content, so the list or detail stays visible
            // during a load.
            if (busy.value) item {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().testTag("quotations-progress"),
                )
            }
            // The banner does not depend on the mode, so it shows above the list and above the
            // detail alike.
            error.value?.let { item { ErrorBanner(it) } }
            // currentPreview is fixed for this instance, and both branches below require it to be
            // null, so a preview replaces the list and the detail entirely.
            currentPreview?.let { generated ->
                item { PreviewPanel(generated, context, error) }
            }
            // Liste des devis : ni aperçu ni devis sélectionné.
            if (currentPreview == null && id.value == null) {
                // The filter panel gets the data and editing states as well as the filter fields,
                // so it can change what both branches render.
                item {
                    FilterPanel(
                        filters,
                        q,
                        from,
                        to,
                        statusMenu,
                        statusFilter,
                        refresh,
                        busy,
                        brandingSaved,
                        branding,
                        scope,
                        identity,
                        origin,
                        error,
                        data,
                        editing,
                    )
                }
                // Before the first load, data is null and only the filter panel appears.
                val page = data.value
                if (page != null) {
                    val rows = sRows(page, "rows")
                    // The empty message waits until busy is false, so it does not show during a
                    // reload. With zero rows and busy false it appears once, above the footer.
                    if (!busy.value && rows.isEmpty()) item { Text(stringResource(R.string.quote_empty)) }
                    // Items are keyed through QuotationKeyOf, and each row's click handler
                    // receives the shared id state.
                    items(
                        rows,
                        key = QuotationKeyOf,
                    ) { summary ->
                        ListItem(
                            headlineContent = QuotationItemHeadline(summary),
                            supportingContent = QuotationItemSupporting(summary),
                            modifier = Modifier.clickable(!busy.value, onClick = QuotationItemClick(summary, id)),
                        )
                    }
                    // The footer follows the rows and gets both the page and the filters.
                    item { QuotationListFooter(page, filters) }
                }
            }
            // Détail du devis sélectionné.
            val quotationId = id.value
            // Both values are read once into locals, so the null checks below cover the whole
            // detail block.
            val detail = data.value
            // Requiring data too means that, just after an id is chosen and before its detail
            // arrives, nothing of the detail is shown.
            if (currentPreview == null && quotationId != null && detail != null) {
                // lead is the quotation's "values" object; lines come from lead, while revisions,
                // attachments and conversions come from detail itself.
                val lead = detail.getAsJsonObject("values")

                // status is read once and used by both the header and the conversion check below.
                val status = sId(detail, "status").toInt()
                item {
                    QuotationDetailHeader(
                        detail,
                        lead,
                        status,
                        quotationId,
                        context,
                        identity,
                        origin,
                        previewState,
                        scope,
                        busy,
                        error,
                        editing,
                        data,
                        link,
                        decision,
                    )
                }
                val lines = sRows(lead, "lines")
                // LineContent receives the same lines list it renders, together with lead.
                items(lines, itemContent = LineContent(lines, lead))
                item {
                    Text(
                        stringResource(R.string.quote_versions),
                        modifier = Modifier.padding(top = 8.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                // Revision rows get the session, scope and busy/error states, like the header, so
                // they can start their own loads.
                val revisions = sRows(detail, "revisions")
                items(
                    revisions,
                    itemContent = RevisionContent(
                        revisions,
                        quotationId,
                        context,
                        identity,
                        origin,
                        previewState,
                        scope,
                        busy,
                        error,
                    ),
                )
                // The upload section comes before the attachment rows; it receives the upload
                // launcher rather than launching it.
                item { QuotationUploadSection(detail, upload, busy) }
                val attachments = sRows(detail, "attachments")
                // Attachment rows share the download launcher and the downloading state.
                items(
                    attachments,
                    itemContent = AttachmentContent(attachments, download, downloading, busy),
                )
                item {
                    Text(
                        stringResource(R.string.quote_document),
                        modifier = Modifier.padding(top = 8.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                val conversions = sRows(detail, "conversions")
                items(
                    conversions,
                    itemContent = ConversionContent(conversions, document, busy),
                )
                // For example, status 3 with hasActiveConversion false adds the target banner,
                // while status 3 with it true shows only the conversion rows.
                if (status == 3 && !sBool(detail, "hasActiveConversion")) {
                    item { ConversionTargetBanner(detail, target, busy) }
                }
            }
        }
    }
}
