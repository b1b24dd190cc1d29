package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyProgramInfo

// Glue of the loyalty program's summary card (ProgramSummaryItem): its status button asks to
// confirm the program's status change that LoyaltyStatusAction builds.
internal fun programToggleAction(path: String, label: String, program: LoyaltyProgramInfo, confirmation: MutableState<LoyaltyAction?>) =
    statusAction(path, label, program, confirmation)
