/*
 * Index lookup whose key function receives both the index and items[index], so keys can depend on
 * position.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractPrice

import kotlin.jvm.internal.Lambda

class PriceIndexedKey(
    private val key: (Int, ContractPrice) -> Any?,
    private val items: List<ContractPrice>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
