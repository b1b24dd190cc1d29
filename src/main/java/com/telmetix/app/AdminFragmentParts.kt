package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.AdminInfo
import com.telmetix.app.data.AdminPick
import com.telmetix.app.data.AdminRow

/*
 * The small pieces that the admin screens' row items (MobileAdminScreen*Item, PrintDesign*Item*)
 * name and no file declares, written from their calls: each row's headline and supporting text,
 * and the clicks that open a record, a picker or a print design.
 */

@Composable internal fun InfoHeadline(item: AdminInfo) = Text(item.label)
@Composable internal fun InfoSupporting(item: AdminInfo) = Text(item.value)
@Composable internal fun RowHeadline(row: AdminRow) = Text(row.name)
@Composable internal fun RowSupporting(row: AdminRow) = Text(row.summary)

/** Opens the row's record: its area's path with the row's id, the old message cleared. */
internal class RowClickAction(
    private val area: AdminArea,
    private val row: AdminRow,
    private val route: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() { route.value = "${area.prefix}/${row.id}"; message.value = "" }
}

internal fun PickerOpen(pick: AdminPick, picker: MutableState<Boolean>): () -> Unit = { picker.value = true }

/** The pick's button: how many of its options are chosen now. */
@Composable internal fun RowScope.PickButtonContent(pick: AdminPick, picks: MutableState<List<AdminPick>>) =
    Text("Seçilenler (${(picks.value.find { it.key == pick.key } ?: pick).selected.size})")

internal fun PrintDesignEditableHeadline(item: JsonObject): @Composable () -> Unit = { Text(item.text("name")) }
internal fun PrintDesignEditableSupporting(item: JsonObject): @Composable () -> Unit = { Text(item.text("description")) }
internal fun PrintDesignEditableClick(item: JsonObject, target: MutableState<PrintDesignTarget?>): () -> Unit = { target.value = PrintDesignTarget("template", item.long("id"), item.text("name")) }
internal fun PrintDesignManagedHeadline(item: JsonObject): @Composable () -> Unit = { Text(item.text("name")) }
internal fun PrintDesignManagedSupporting(item: JsonObject): @Composable () -> Unit = { Text(item.text("description")) }
internal fun PrintDesignManagedClick(item: JsonObject, target: MutableState<PrintDesignTarget?>): () -> Unit = { target.value = PrintDesignTarget("template", item.long("id"), item.text("name")) }
internal fun PrintDesignPrinterHeadline(item: JsonObject): @Composable () -> Unit = { Text(item.text("name")) }
internal fun PrintDesignPrinterSupporting(item: JsonObject): @Composable () -> Unit = { Text(item.text("description")) }
internal fun PrintDesignPrinterClick(item: JsonObject, target: MutableState<PrintDesignTarget?>): () -> Unit = { target.value = PrintDesignTarget("printer", item.long("id"), item.text("name")) }

@Composable internal fun PrintDesignInfoHeadline() = Text("Ürün kodu")
@Composable internal fun PrintDesignInfoText(text: String) = Text(text)
/** The product code mode is a printer setting: its row opens the printer settings. */
internal fun PrintDesignTargetClick(target: MutableState<PrintDesignTarget?>): () -> Unit = { target.value = PrintDesignTarget("printer") }
internal fun PrintDesignPreviewToggle(preview: MutableState<Boolean>): () -> Unit = { preview.value = !preview.value }

/** Sets the confirmation flag ConfirmAction raises. */
internal fun writeConfirm(confirm: MutableState<Boolean>, value: Boolean) { confirm.value = value }
