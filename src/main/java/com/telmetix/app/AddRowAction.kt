/*
 * Callback that hands transfer a new list: the captured existing rows followed by one fresh row,
 * leaving existing itself unchanged.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class AddRowAction(
    private val transfer: (List<DocumentLineState>) -> Unit,
    private val existing: List<DocumentLineState>,
    private val options: JsonObject,
    private val warehouseId: Long?
) : () -> Unit {
    override fun invoke() {
        transfer(existing + newRow(options, warehouseId))
    }
}
