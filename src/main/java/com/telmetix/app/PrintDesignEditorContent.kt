/*
 * Renders a print design preview inside a lazy list item: the name as a title, the header note,
 * the labels of the chosen fields, then the footer note. It reads shared snapshot state, so the
 * preview follows edits without extra wiring.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.telmetix.app.data.PrintDesignForm

private class PrintDesignEditorContent(
    private val values: SnapshotStateMap<String, String>,
    private val order: MutableState<List<String>>,
    private val selected: MutableState<Set<String>>,
    private val info: PrintDesignForm,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(values["name"].orEmpty(), style = MaterialTheme.typography.titleLarge)
        Text(values["headerNote"].orEmpty())
        // Only keys that appear both in the order and in the selected set are shown, in order's
        // sequence. A key with no matching available entry shows as the raw key.
        printDesignEditorOrder(order)
            .filter(printDesignEditorSelected(selected)::contains)
            .forEach { fieldKey -> Text(info.available.firstOrNull { it.key == fieldKey }?.label ?: fieldKey) }
        Text(values["footerNote"].orEmpty())
    }
}
