package com.telmetix.app

import androidx.compose.runtime.MutableIntState

/** The retry button bumps the retry counter. */
internal class IncrementRetry(private val retry: MutableIntState) : () -> Unit {
    override fun invoke() {
        // Each click adds one; past Int.MAX_VALUE the count wraps to negative.
        retry.intValue = retry.intValue + 1
    }
}
