/*
 * Adds one to the shared retry counter each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class RetryIncrement(private val retry: MutableIntState) : () -> Unit { override fun invoke() { retry.intValue = retry.intValue + 1 } }
