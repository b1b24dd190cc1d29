/*
 * Renders one ticket as a full-width rounded card. Tapping the card runs a
 * ServiceTicketsSelectAction built from that ticket object and the shared selected state. The
 * card's content is delegated to ServiceTicketsItemBody, which gets the assetDetails state and the
 * service zone.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.time.ZoneId

internal class ServiceTicketsItem(
    private val items: List<JsonObject>,
    private val selected: MutableState<Long?>,
    private val assetDetails: MutableState<List<String>?>,
    private val serviceZone: ZoneId
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val obj = items[index]
        Card(
            Modifier.fillMaxWidth().clickable(onClick = ServiceTicketsSelectAction(obj, selected)),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Surface)
        ) {
            // Builds the body and invokes it with the Card's ColumnScope receiver.
            ServiceTicketsItemBody(obj, assetDetails, serviceZone)(this)
        }
    }
}
