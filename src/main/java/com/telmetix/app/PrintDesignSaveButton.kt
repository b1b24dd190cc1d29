/*
 * The save button for the print design editor, shown as a lazy list item. It passes all of the
 * editor's shared state straight through to PrintDesignSaveAction, which becomes the click
 * handler. The button is disabled while the busy flag is set, and the coroutine's finally block
 * clears that flag, so a second save cannot start while one is still running.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PrintDesignForm

import kotlinx.coroutines.CoroutineScope

internal class PrintDesignSaveButton(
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
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A new PrintDesignSaveAction is built on each recomposition. It reads values, selection
        // and order only when clicked, not when built, so any instance saves the state current at
        // click time.
        Button(
            enabled = !printDesignEditorBusy(busy),
            onClick = PrintDesignSaveAction(
                scope,
                identity,
                origin,
                busy,
                error,
                target,
                info,
                values,
                saved,
                selected,
                order,
            ),
        ) {
            // The label is Turkish for "Save".
            Text("Kaydet")
        }
    }
}
