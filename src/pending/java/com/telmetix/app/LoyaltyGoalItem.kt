/*
 * Renders one lazy-list row per goal, picked by index from items, with a headline and supporting
 * content.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.telmetix.app.data.LoyaltyGoal

// Inhoud per doel in de lijst: kop met toelichting eronder
internal class LoyaltyGoalItem(private val items: List<*>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if that entry is not a LoyaltyGoal.
        val goal = items[index] as LoyaltyGoal
        ListItem(
            headlineContent = { GoalHeadline(goal) },
            supportingContent = { GoalSupporting(goal) }
        )
    }
}
