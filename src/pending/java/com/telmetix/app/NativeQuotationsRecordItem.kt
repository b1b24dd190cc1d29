/*
 * Renders the item at an index as a text button whose click action gets that JSON item, an
 * optional record id, the Android context, the session scope, an origin string, a coroutine scope
 * and the web-form preview, busy and error states.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * record may be null and reaches the action unchanged as recordId.
 */
private class NativeQuotationsRecordItem(
    private val items: List<JsonObject>,
    private val record: Long?,
    private val context: Context,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val preview: MutableState<QuotationWebFormPreview?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The same busy state that turns the button off goes to the action, and reading busy.value
        // redraws the button when it changes.
        TextButton(
            onClick = NativeQuotationsRecordAction(
                item = items[index],
                recordId = record,
                context = context,
                identity = identity,
                origin = origin,
                preview = preview,
                scope = scope,
                busy = busy,
                error = error,
            ),
            enabled = !busy.value,
            content = NativeQuotationsRecordLabel(item = items[index]),
        )
    }
}
