package com.telmetix.app

import com.telmetix.app.data.PendingServiceVisit

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyLambda14(
    private val key: (PendingServiceVisit) -> Any,
    private val items: List<PendingServiceVisit>
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; duplicate keys are not allowed.
     */
    override fun invoke(index: Int) = key(items[index])
}
