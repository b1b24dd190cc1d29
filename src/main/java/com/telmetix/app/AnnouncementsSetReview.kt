/*
 * Action that writes its fixed review target into the shared socialReview state; a null target
 * clears that state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AnnouncementsSetReview(
    private val review: SocialReviewTarget?,
    private val socialReview: MutableState<SocialReviewTarget?>,
) : () -> Unit {
    override fun invoke() {
        socialReview.value = review
    }
}
