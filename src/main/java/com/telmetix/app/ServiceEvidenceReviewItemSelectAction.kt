/*
 * Callable that, when invoked, stores its review item as the selected value in the shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceEvidenceReview

private class ServiceEvidenceReviewItemSelectAction(
    val item: ServiceEvidenceReview.Item,
    val selected: MutableState<ServiceEvidenceReview.Item?>
) : () -> Unit {
    override fun invoke() {
        selected.value = item
    }
}
