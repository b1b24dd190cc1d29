package com.telmetix.app

// Default item key/content type: no explicit value for any element
private object NullItemKey : (Any?) -> Nothing? {
    /**
     * One shared instance, returning null for every element, including a null one.
     */
    override fun invoke(element: Any?): Nothing? = null
}
