/*
 * Semantics block that marks a node as an indeterminate progress indicator, so accessibility
 * services report ongoing progress without a known fraction or range.
 */
package com.telmetix.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo

private object DashboardLoadingSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) {
        semantics.progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate
    }
}
