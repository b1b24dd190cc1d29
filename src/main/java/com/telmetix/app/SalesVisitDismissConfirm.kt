/*
 * Clears the confirmation flag when invoked as a no-argument callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitDismissConfirm(private val confirmState: MutableState<Boolean>) : () -> Unit { override fun invoke() { confirmState.value = false } }
