package com.telmetix.app

// Default item key: no key for any item.
class NullItemKey : Function1<Any?, Any?> {

    /**
     * A null key makes a lazy list key the item by its position.
     */
    override fun invoke(value: Any?): Any? {
        return null
    }
}
