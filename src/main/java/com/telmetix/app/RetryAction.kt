/*
 * Zero-argument action that reads retryCount and stores that value plus one through setRetry.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

private class RetryAction(
    private val retry: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setRetry(retry, retryCount(retry) + 1)
    }
}
