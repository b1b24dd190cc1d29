/*
 * Renders one schedule plan as rows: a content summary, the day names, the preparation and publish
 * times, the active channels, and a stop button or a stopped label. Stopping posts to the plan's
 * stop path through submitSocialRequest, which receives the shared session and screen states.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

@Composable
@Suppress("UNUSED_PARAMETER")
private fun SocialPlanItem(
  plan: JsonObject,
  enabled: Boolean,
  scope: MobileSessionScope,
  coroutine: CoroutineScope,
  accessState: MutableState<JsonObject?>,
  savingState: MutableState<Boolean>,
  origin: String,
  errorState: MutableState<String?>,
  messageState: MutableState<String?>,
  dataState: MutableState<JsonObject?>,
  reloadState: MutableIntState,
  pageState: MutableState<SocialPage>,
  draftIdState: MutableState<String?>,
) {
  // Tries text, then featureTitle, then a product label built from productId (for example "Ürün
  // #42"), and finally a fixed label. Blank values are skipped.
  val contentText = sText(plan, "text").takeIf { text -> text.isNotBlank() } ?: sText(plan, "featureTitle").takeIf { title -> title.isNotBlank() } ?: sText(plan, "productId").takeIf { id -> id.isNotBlank() }?.let { id -> "Ürün #$id" } ?: "Görselli duyuru"
  Text(contentText)
  // Day numbers outside socialDays are dropped, and a missing days array gives an empty line.
  Text(plan.getAsJsonArray("days")?.mapNotNull { day -> socialDays.getOrNull(day.asInt) }.orEmpty().joinToString())
  // take(5) keeps only the first five characters, so "09:30:00" shows as "09:30".
  Text("Hazırlama ${sText(plan, "generateAt").take(5)} · Yayın ${sText(plan, "publishAt").take(5)}")
  // A channel is listed only when the plan's flag under its key is set.
  val channels = listOf("Instagram" to "instagram", "LinkedIn" to "linkedIn").filter { (_, key) -> branchFlag(plan, key) }
  Text(channels.joinToString { entry -> entry.first })
  if (branchFlag(plan, "enabled")) OutlinedButton(
    onClick = {
      submitSocialRequest(scope, coroutine, accessState, savingState, origin, errorState, messageState, dataState, reloadState, pageState, draftIdState, "/schedules/${sText(plan, "id")}/stop", emptyList())
    },
    enabled = enabled,
  ) { Text("Durdur") }
  else Text("Durduruldu")
}
