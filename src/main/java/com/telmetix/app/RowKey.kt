/*
 * Maps a list index to the key of rows[index] through the given per-row key function.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractRow

import kotlin.jvm.internal.Lambda

class RowKey(
    private val key: (ContractRow) -> Any?,
    private val rows: List<ContractRow>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(rows[index])
    }
}
