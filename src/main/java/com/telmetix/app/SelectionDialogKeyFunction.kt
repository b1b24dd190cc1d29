package com.telmetix.app

import com.google.gson.JsonObject

// Lazy-list key for a selection entry, built from its id and hash.
internal object SelectionDialogKeyFunction : Function1<JsonObject, Any> {
    /**
     * Entries with the same id but different content usually get different keys through the hash.
     */
    override fun invoke(item: JsonObject): Any = "selection-${long(item, "id")}-${item.hashCode()}"
}
