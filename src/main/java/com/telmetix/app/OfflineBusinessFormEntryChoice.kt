/*
 * Shows the required record picker for an entry form. It takes its choices from a source in the
 * packet and passes the picked id to OfflineBusinessFormResourceSelected, which loads that record
 * into the form body.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.OfflineBusiness

internal class OfflineBusinessFormEntryChoice(
    private val packet: JsonObject,
    private val kind: JsonObject,
    private val resource: MutableState<Long?>,
    private val body: MutableState<JsonObject>
) {

    @Composable
    operator fun invoke() {
        // Cash register entries read their choices from the "registers" source, and every other
        // kind names its source in its "resource" field.
        val sourceKey = if (kind.get("key").asString == "cash-registers.entry") {
            "registers"
        } else {
            kind.get("resource").asString
        }
        OfflineBusinessChoice(
            "Kayıt *",
            OfflineBusiness.source(packet, sourceKey),
            resource.value,
            OfflineBusinessFormResourceSelected(packet, kind, resource, body)
        )
    }
}
