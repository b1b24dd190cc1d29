package com.telmetix.app

import androidx.compose.runtime.MutableState

/**
 * Drops every edit when an id exists, even if the field delivers one.
 */
internal class CodeChangeCallback(private val id: Long?, private val codeDelegate: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(it: String) {
        // The code can only be edited while creating a new warehouse
        if (id == null) codeDelegate.value = it
    }
}
