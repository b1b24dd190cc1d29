package com.telmetix.app

import com.telmetix.app.data.PendingServiceVisit

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyLambda6(
    private val key: (PendingServiceVisit) -> Any,
    private val items: List<PendingServiceVisit>
) : (Int) -> Any? {
    /**
     * The key function must give each pending visit a distinct key; Compose rejects duplicate
     * keys.
     */
    override fun invoke(index: Int) = key(items[index])
}
