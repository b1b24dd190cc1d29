/*
 * Builds a click handler that, when run, queues a confirmation to flip a loyalty program's active
 * flag at "$path/status".
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyProgramInfo

/**
 * The chosen message warns that remaining rewards close only when an active program has
 * closeRewardsOnExit set.
 */
internal fun statusAction(
    path: String,
    label: String,
    program: LoyaltyProgramInfo,
    confirmation: MutableState<LoyaltyAction?>
) = {
    confirmation.value = LoyaltyAction(
        "$path/status", label, flag("active", !program.isActive),
        if (program.isActive && program.closeRewardsOnExit)
            "Program pasife alındığında kalan kazanımlar kapatılır."
        else "Programın durumunu güncelleyin."
    )
}
