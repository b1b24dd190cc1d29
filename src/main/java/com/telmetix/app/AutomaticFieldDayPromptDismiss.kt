/*
 * Dismisses the field-day prompt. It first records today as the prompted day for this base and
 * session scope in the store, then hides the prompt.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope

class AutomaticFieldDayPromptDismiss(
    private val store: FieldDayStore,
    private val base: String,
    private val scope: MobileSessionScope,
    private val prompt: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        store.prompted(base, scope, FieldDayStore.today())
        setPrompt(prompt, false)
    }
}
