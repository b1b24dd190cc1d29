package com.telmetix.app

import com.telmetix.app.data.PendingServiceVisit

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeLambda7(
    private val contentType: (PendingServiceVisit) -> Any?,
    private val items: List<PendingServiceVisit>
) : (Int) -> Any? {
    /**
     * The content type is computed from the visit at the given index.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
