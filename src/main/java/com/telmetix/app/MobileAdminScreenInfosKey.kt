/*
 * Resolves a list index to the key of the info item there.
 */
package com.telmetix.app

internal class MobileAdminScreenInfosKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
