package com.telmetix.app

// Her öğe için null döndüren varsayılan fonksiyon.
object NullItemKey : (Any?) -> Void? {
    /**
     * Void? has no value besides null, so every item maps to null.
     */
    override fun invoke(p1: Any?): Void? = null
}
