/*
 * Chooses the top-bar title from the goal flag, the program id and the loaded details.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyDetails

private class LoyaltyProgramsTitle(private val id: Long?, private val goal: MutableState<Boolean>, private val detail: MutableState<LoyaltyDetails?>) {
    @Composable
    operator fun invoke() {
        // The goal flag wins; otherwise any id but 0, null included, shows the loaded program's
        // name, or the generic heading while details are null; id 0 shows the new-program heading.
        Text(
            if (goal.value) (
                "Yeni müşteri hedefi"
                ) else if (id != 0L) (
                detail.value?.program?.name ?: "Sadakat Programları"
                ) else (
                "Yeni sadakat programı"
                )
        )
    }
}
