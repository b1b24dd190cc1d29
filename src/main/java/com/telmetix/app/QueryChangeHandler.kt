/*
 * Stores each query edit cut to 200 characters; a 250-character paste keeps the first 200.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import kotlin.text.take

private class QueryChangeHandler(
    private val queryState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        queryState.value = it.take(200)
    }
}
