/*
 * Binds the upload form's state holders, the session scope, the origin and a coroutine scope into
 * a no-argument callback that forwards them all to submit.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are passed as references, so submit sees their values when it runs, not when
 * Submit was built; the trailing false is passed on every call.
 */
private class Submit(private val content: MutableState<ByteArray?>, private val form: MutableState<JsonObject?>, private val path: String, private val filename: MutableState<String>, private val date: MutableState<String>, private val type: MutableIntState, private val identity: MobileSessionScope, private val origin: String, private val preview: MutableState<JsonObject?>, private val message: MutableState<String>, private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val error: MutableState<String>) : () -> Unit { override fun invoke() { submit(content, form, path, filename, date, type, identity, origin, preview, message, scope, busy, error, false) } }
