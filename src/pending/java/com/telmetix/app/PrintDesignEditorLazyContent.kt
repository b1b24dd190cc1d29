/*
 * Fills a lazy column for the print design editor from shared Compose state. An error row comes
 * first if one is set, then a spinner while neither form nor error exists, then one row per form
 * field. For template targets it adds a layout heading, one row per entry in order, a preview
 * toggle and, when preview is on, a preview panel. The actions row comes last and receives the
 * same state holders this builder reads.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PrintDesignForm
import kotlinx.coroutines.CoroutineScope

internal class PrintDesignEditorLazyContent(
    private val error: MutableState<String?>,
    private val form: MutableState<PrintDesignForm?>,
    private val target: PrintDesignTarget,
    private val values: SnapshotStateMap<String, String>,
    private val busy: MutableState<Boolean>,
    private val order: MutableState<List<String>>,
    private val selected: MutableState<Set<String>>,
    private val preview: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val saved: () -> Unit,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        error.value?.let { message ->
            lazyColumn.item {
                PrintDesignsScreenErrorText(text = message)
            }
        }
        // The spinner shows only while loading: once a form or an error is set it goes away, and
        // if both are set the error row sits above the form.
        if (form.value == null && error.value == null) {
            lazyColumn.item {
                CircularProgressIndicator()
            }
        }
        form.value?.let { form ->
            val fields: List<CommercialField> = form.fields
            // Keys are taken from each field, so Compose ties row state to the field rather than
            // to its position in the list.
            lazyColumn.items(
                count = fields.size,
                key = { index: Int -> PrintDesignEditorFieldKey(fields[index]) },
            ) { index: Int ->
                val field: CommercialField = fields[index]
                // A field with no entry in values shows as an empty string, so a fresh form with
                // an empty map renders blank inputs.
                val value: String = values[field.key].orEmpty()
                // Inputs are disabled while busy is true, and each edit goes through a change
                // handler bound to this field and the shared values map.
                NativeCommercialField(
                    field = field,
                    value = value,
                    enabled = !busy.value,
                    onChange = PrintDesignEditorFieldChange(values = values, field = field),
                )
            }
            // Field ordering and the preview are only offered for templates.
            if (target.kind == "template") {
                lazyColumn.item {
                    Text(text = "Yerleşim", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                // The row count is read from order when the list is built, so three keys in order
                // give rows with indices 0 to 2.
                lazyColumn.items(
                    count = order.value.size,
                    key = PrintDesignEditorOrderKey(order = order),
                ) { index: Int ->
                    PrintDesignEditorOrderRow(
                        form = form,
                        order = order,
                        selected = selected,
                        busy = busy,
                        index = index,
                    )
                }
                lazyColumn.item {
                    PrintDesignEditorPreviewToggle(preview = preview)
                }
                // The panel row exists only while the toggle has set preview to true.
                if (preview.value) {
                    lazyColumn.item {
                        PrintDesignEditorPreviewPanel(
                            values = values,
                            order = order,
                            selected = selected,
                            form = form,
                        )
                    }
                }
            }
            // The actions are added last, so they sit below the fields and, for templates, below
            // the layout and preview.
            lazyColumn.item {
                PrintDesignEditorActions(
                    scope = scope,
                    identity = identity,
                    origin = origin,
                    busy = busy,
                    error = error,
                    target = target,
                    form = form,
                    values = values,
                    saved = saved,
                    selected = selected,
                    order = order,
                )
            }
        }
    }
}
