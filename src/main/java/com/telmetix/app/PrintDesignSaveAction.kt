/*
 * The click handler that starts a print design save. When the session is still current, it marks
 * the editor busy, clears any earlier error and launches PrintDesignSaveCoroutine in the given
 * scope. The coroutine does the network call and resets busy, so this class only gates the save
 * and starts it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PrintDesignForm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PrintDesignSaveAction(
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val target: PrintDesignTarget,
    private val info: PrintDesignForm,
    private val values: SnapshotStateMap<String, String>,
    private val saved: () -> Unit,
    private val selected: MutableState<Set<String>>,
    private val order: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // When printDesignEditorCurrent reports false for this identity and origin, the click does
        // nothing and leaves busy and error untouched.
        if (!printDesignEditorCurrent(identity, origin)) return
        // Busy is set before the launch, so the button's enabled check sees it at once, before the
        // coroutine begins.
        printDesignEditorSetBusy(busy, true)
        printDesignEditorSetError(error, null)
        scope.launch {
            PrintDesignSaveCoroutine(target, info, values, saved, selected, order, identity, origin, error, busy).save()
        }
    }
}
