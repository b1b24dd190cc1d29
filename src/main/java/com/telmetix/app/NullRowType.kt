/*
 * Per-row function that ignores the given ContractRow and always returns null.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractRow

import kotlin.jvm.internal.Lambda

object NullRowType : Lambda<Any?>(1), Function1<ContractRow, Any?> {
    override fun invoke(it: ContractRow): Any? {
        return null
    }
}
