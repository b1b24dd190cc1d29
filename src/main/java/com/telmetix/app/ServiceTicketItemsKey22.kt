/*
 * Index-based key lookup that applies key to items[index].
 */
package com.telmetix.app

internal class ServiceTicketItemsKey22(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
