/*
 * Renders the program summary card: status, reward type, currency and earn rate, plus one button
 * that switches the program between active and passive. The button's click handler is built by
 * programToggleAction, which also receives the caller's confirmation state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyProgramInfo

internal class ProgramSummaryItem(
    private val program: LoyaltyProgramInfo,
    private val enabled: Boolean,
    private val path: String,
    private val confirmation: MutableState<LoyaltyAction?>,
) : @Composable (LazyItemScope) -> Unit {
  @Composable override fun invoke(itemScope: LazyItemScope) {
              Text("Program bilgileri", style = MaterialTheme.typography.titleMedium)
              Text(
                  (if (program.isActive) "Aktif" else "Pasif") +
                      " · ${rewardName(program.rewardKind)} · ${program.currencyCode}"
              )
              Text("100 birim net satış başına kazanım · ${program.rewardPerHundred}")
              // The point value line appears only for reward kind 1; other kinds print no
              // conversion.
              if (program.rewardKind == 1) {
                Text("Bir puanın parasal karşılığı · ${program.pointValue}")
              }
              // One label feeds both the button text and programToggleAction, so an active program
              // shows and passes "Pasife al".
              val s = if (program.isActive) "Pasife al" else "Aktif et"
              OutlinedButton(
                  onClick = programToggleAction(path, s, program, confirmation),
                  enabled = enabled,
              ) { Text(s) }
            }
}
