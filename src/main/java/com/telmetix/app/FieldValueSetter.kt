/*
 * Writes incoming text into a shared SnapshotStateMap under one field's key, replacing any earlier
 * value for it.
 */
package com.telmetix.app

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.telmetix.app.data.CommercialField

internal class FieldValueSetter(
    private val values: SnapshotStateMap<String, String>,
    private val field: CommercialField,
) : (String) -> Unit {
    override fun invoke(text: String) {
        values[field.key] = text
    }
}
