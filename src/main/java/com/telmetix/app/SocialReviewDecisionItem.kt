/*
 * Shows one pending social review as a lazy list row: a status label picked by the review's
 * "isTest" flag, the names of the flagged channels, and two buttons. The buttons only write
 * "approve" or "reject" into the shared decisionState. Both buttons follow the enabled flag passed
 * in.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.branchFlag

internal class SocialReviewDecisionItem(
    private val review: JsonObject,
    private val decisionState: MutableState<String?>,
    private val enabled: Boolean
) {
          @Composable
          operator fun invoke(item: LazyItemScope) {
                    Text(if (branchFlag(review, "isTest")) "Test onayı bekliyor" else "Onay bekliyor")
                    // Each pair holds a display name and the review key checked by branchFlag.
                    // With only linkedIn set this gives "LinkedIn", with both set "Instagram,
                    // LinkedIn", and with neither set an empty text.
                    Text(listOf("Instagram" to "instagram", "LinkedIn" to "linkedIn").filter { (_, key) ->
                        branchFlag(review, key)
                    }.joinToString { it.first })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                              Button(
                                  onClick = { decisionState.value = "approve" },
                                  enabled = enabled
                              ) { Text("Onayla ve yayınla") }
                              OutlinedButton(
                                  onClick = { decisionState.value = "reject" },
                                  enabled = enabled
                              ) { Text("Revizeyi yolla") }
                    }
          }
}
