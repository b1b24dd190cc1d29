package com.telmetix.app

import com.telmetix.app.data.PendingServiceVisit

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeLambda14(
    private val contentType: (PendingServiceVisit) -> Any?,
    private val items: List<PendingServiceVisit>
) : (Int) -> Any? {
    /**
     * items must be the list the lazy list was built from.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
