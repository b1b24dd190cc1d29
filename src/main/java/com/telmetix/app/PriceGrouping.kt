/*
 * Groups numbers by their toLong() value, so 2.7 and 2 share key 2, iterating source directly.
 */
package com.telmetix.app

import kotlin.collections.Grouping

class PriceGrouping(
    private val source: Iterable<Number>
) : Grouping<Number, Long> {
    override fun keyOf(element: Number): Long {
        return element.toLong()
    }

    override fun sourceIterator(): Iterator<Number> {
        return source.iterator()
    }
}
