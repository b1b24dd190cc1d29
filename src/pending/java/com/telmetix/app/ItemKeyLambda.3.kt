package com.telmetix.app

// Maps an item index to the key of the item at that index.
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {

    /**
     * index must be within items; the key is non-null and should be unique in the list.
     */
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
