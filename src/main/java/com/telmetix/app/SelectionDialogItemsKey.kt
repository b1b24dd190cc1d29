package com.telmetix.app

// Maps an item index to the key of the item at that position.
class SelectionDialogItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    /**
     * items must match the list's count, or index may fall out of range.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
