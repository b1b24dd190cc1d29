/*
 * Returns null for every index, but reads items[index] first, so an out-of-range index still
 * throws.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractPrice

import kotlin.jvm.internal.Lambda

class PriceIndexedNullKey(
    private val items: List<ContractPrice>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
