/*
 * Index lookup: invoke(i) applies contentType to rows[i], and throws when i is outside rows.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractRow

import kotlin.jvm.internal.Lambda

class RowContentType(
    private val contentType: (ContractRow) -> Any?,
    private val rows: List<ContractRow>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(rows[index])
    }
}
