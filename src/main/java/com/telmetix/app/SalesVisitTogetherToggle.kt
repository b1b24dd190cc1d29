package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Stores the checked value that is later sent as cancelLinked when a document is cancelled.
 */
internal class SalesVisitTogetherToggle(private val togetherState: MutableState<Boolean>) : (Boolean) -> Unit { override fun invoke(checked: Boolean) { togetherState.value = checked } }
