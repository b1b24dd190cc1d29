package com.telmetix.app

/**
 * Gives every item a null key, whatever the item holds.
 */
private val nullItemKey: (Any?) -> Any? = { null }
