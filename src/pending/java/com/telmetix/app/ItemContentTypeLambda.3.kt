package com.telmetix.app

// Maps an item index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    /**
     * index must be within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
