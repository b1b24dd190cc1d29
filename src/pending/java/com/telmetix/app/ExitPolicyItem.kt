/*
 * Shows a loyalty program's exit-policy setting as a lazy-list item: a switch bound to the
 * caller's exiting state and a save button. Toggling the switch only changes that state. The
 * button then sends its value as closeRewardsOnExit to the program's exit-policy path through
 * saveLoyaltyChange, along with the caller's saving, loading, error, notice and refresh states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telmetix.app.data.LoyaltyProgramInfo
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * program is read only for its stored closeRewardsOnExit value, which the save button compares
 * against; the value being edited lives in exiting.
 */
internal class ExitPolicyItem(
    private val enabled: Boolean,
    private val program: LoyaltyProgramInfo,
    private val exiting: MutableState<Boolean>,
    private val path: String,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String>,
    private val notice: MutableState<String>,
    private val refresh: MutableIntState,
) : @Composable (LazyItemScope) -> Unit {
  @Composable override fun invoke(itemScope: LazyItemScope) {
              Text("Programdan çıkış", style = MaterialTheme.typography.titleMedium)
              Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Programdan çıkışta kalan kazanımı kapat",
                    modifier = Modifier.weight(1f),
                )
                Switch(
                    checked = exiting.value,
                    onCheckedChange = { exiting.value = it },
                    enabled = enabled,
                )
              }
              Text("Kapalıysa mevcut kazanımlar korunur.")
              // Example: if the stored rule is true and the switch is still on, the button stays
              // disabled. Turning the switch off enables it, and a click saves false along with
              // the success message.
              Button(
                  onClick = {
                    saveLoyaltyChange(
                        scope,
                        saving,
                        loading,
                        identity,
                        origin,
                        error,
                        notice,
                        refresh,
                        "$path/exit-policy",
                        flag("closeRewardsOnExit", exiting.value),
                        "Programdan çıkış kuralı kaydedildi.",
                    )
                  },
                  // Saving is only offered when the switch differs from the stored rule.
                  enabled = enabled && exiting.value != program.closeRewardsOnExit,
              ) { Text("Bilgileri güncelle") }
            }
}
