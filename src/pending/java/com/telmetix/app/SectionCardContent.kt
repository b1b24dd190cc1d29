/*
 * Draws one collapsible form section. A title button toggles it in expanded, and while the
 * section's title is in expanded it shows one input per field. Two specific sections also get
 * extra buttons. Field edits flow through fieldChange into values, and the validity of every
 * section's fields decides which single field is given the attempt count.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CommercialSection
import java.net.URI

internal class SectionCardContent(
    private val section: CommercialSection,
    private val link: androidx.compose.runtime.MutableState<Pair<String, String>?>,
    private val expanded: androidx.compose.runtime.MutableState<Set<String>>,
    private val sections: List<CommercialSection>,
    private val values: androidx.compose.runtime.MutableState<Map<String, String>>,
    private val attempts: androidx.compose.runtime.MutableState<Int>,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(card: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = { toggleSection(expanded, section) }) {
                SectionTitle(section, expanded)
            }
            if (expanded.value.contains(section.title)) {
                section.fields.forEach { field ->
                    val problem = problem(values, field).takeIf { attempts.value > 0 }
                    // This is recomputed for each field by scanning all sections' fields in order.
                    // If the first invalid field sits in an earlier section, no field here gets a
                    // count.
                    val firstProblemKey = sections
                        .asSequence()
                        .flatMap(::sectionFieldSequence)
                        .firstOrNull { problem(values, it) != null }
                        ?.key
                    // Only the first invalid field across all sections receives the attempt count.
                    val count = attempts.value.takeIf { attempts.value > 0 && field.key == firstProblemKey }
                    MobileFormField(problem, count) {
                        fieldInput(field, fieldChange(field, values), values, busy)
                    }
                }
                // The request link appears only in the section with exactly this title.
                if (section.title == "M\u00fc\u015fteri ba\u015fvurular\u0131") {
                    val uriHandler = LocalUriHandler.current
                    val requestAddress = values.value["publicRequestAddress"].orEmpty().trimEnd('/')
                    val validRequestAddress = values.value["publicRequestsEnabled"] == "true" &&
                        requestAddress.startsWith("https://") &&
                        runCatching { URI(requestAddress).host != null }.getOrDefault(false)
                    if (validRequestAddress) {
                        TextButton(onClick = { uriHandler.openRequests(requestAddress) }) {
                            RequestsLabel()
                        }
                    }
                }
                if (section.title == "SMS") {
                    // These buttons only set link to a label and path pair and open nothing
                    // themselves.
                    TextButton(onClick = {
                        link.value = "Mesaj şablonları" to "/yonetim/sms-entegrasyonu/sablonlar"
                    }) {
                        SmsTemplatesLabel()
                    }
                    TextButton(onClick = {
                        link.value = "SMS kayıtları" to "/servis/sms"
                    }) {
                        SmsRecordsLabel()
                    }
                }
            }
        }
    }
}
