/*
 * Renders one Gson announcement object from items as a lazy-list card. The isRead flag picks the
 * card color and a read label, and targetUrl decides which action buttons appear. Clicks either
 * call the optional openMarket or openService callbacks or write into the shared socialReview and
 * markId states, which the holder of those states reads back.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

import java.util.UUID

class AnnouncementItemContent(
    private val items: List<com.google.gson.JsonObject>,
    private val openMarket: ((String) -> Unit)?,
    private val openService: (() -> Unit)?,
    private val socialReview: MutableState<SocialReviewTarget?>,
    private val markId: MutableState<Long?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val item = items[index]
        // A missing isRead field counts as unread, so the card gets the Aqua color and the
        // mark-read button.
        val read = item["isRead"]?.asBoolean == true
        Card(
            colors = CardDefaults.cardColors(containerColor = if (read) Surface else Aqua),
            shape = RoundedCornerShape(18.dp),
        ) {
            val title = item["title"]?.asString ?: "Bildirim"
            val message = item["message"]?.asString
            // Fields that are absent or JSON null are dropped; e.g. orderNumber "A-7" with a null
            // customerName yields ["A-7"], and with both absent the list is empty and meta becomes
            // null, which hides the line.
            val meta = listOfNotNull(
                item["orderNumber"].takeUnless { it?.isJsonNull != false }?.asString,
                item["customerName"].takeUnless { it?.isJsonNull != false }?.asString,
            ).takeIf { it.isNotEmpty() }
            // For "/b2c-siparisleri/abc" the UUID parse fails, so marketOrderId is null and no
            // order button appears; an uppercase UUID is passed on in lowercase form.
            val targetUrl = text(item, "targetUrl")
            // Only a valid UUID after the prefix is treated as a market order id
            val marketOrderId = targetUrl.takeIf { value -> value.startsWith("/b2c-siparisleri/") }
                ?.removePrefix("/b2c-siparisleri/")
                ?.let { runCatching { UUID.fromString(it).toString() }.getOrNull() }
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                Row { Text(modifier = Modifier.weight(1f), text = title, color = Ink, fontWeight = FontWeight.Black); if (read) Text("Okundu", fontSize = 11.sp, color = Muted) }
                Text(message ?: "", color = Muted)
                meta?.let {
                    Text(
                        text = it.joinToString(" · "),
                        fontSize = 12.sp,
                        color = Teal,
                    )
                }
                // Both a parsed order id and an openMarket callback are needed; remember keeps one
                // click object until either key changes.
                if (marketOrderId != null && openMarket != null) {
                    KobiOutlinedButton(onClick = remember(openMarket, marketOrderId) { AnnouncementsOpenMarket(openMarket, marketOrderId) }) { Text("B2C siparişini aç") }
                }
                // Only the prefix is checked here; nothing after it is passed to openService.
                if (targetUrl.startsWith("/servis/fisler/") && openService != null) {
                    KobiOutlinedButton(onClick = remember(openService) { AnnouncementsOpenService(openService) }) { Text("Servis fişlerini aç") }
                }
                SocialReviewTarget.parse(targetUrl)?.let { target ->
                    KobiOutlinedButton(onClick = remember(socialReview, target) { { socialReview.value = target } }) { Text("Yazıyı / yorumu aç") }
                }
                // A missing id writes null into markId.
                if (!read) KobiOutlinedButton(onClick = { markId.value = item["id"]?.asLong }) { Text("Okundu yap") }
            }
        }
    }
}
