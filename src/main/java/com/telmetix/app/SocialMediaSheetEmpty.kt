package com.telmetix.app

// Callback that does nothing when invoked.
class SocialMediaSheetEmpty : () -> Unit {
    /**
     * Returns immediately, so calling it any number of times changes nothing.
     */
    override fun invoke() {
    }
}
