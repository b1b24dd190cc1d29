/*
 * Calls update with the stored id, then collapses the expanded state through
 * setSurveyChoiceExpanded, in that order.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class SurveyChoiceDismissAction(
    private val update: (Long) -> Unit,
    private val id: Long,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        update(id)
        setSurveyChoiceExpanded(expanded, false)
    }
}
