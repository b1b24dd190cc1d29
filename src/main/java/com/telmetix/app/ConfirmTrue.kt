/*
 * Sets the confirm state to true each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ConfirmTrue(private val confirm: MutableState<Boolean>) : () -> Unit { override fun invoke() { confirm.value = true } }
