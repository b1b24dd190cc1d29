package com.telmetix.app

class PrintDesignEditableItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
  /**
   * Returns the key for the [index]-th item in the list.
   */
  override fun invoke(index: Int): Any {
    // Indexes outside the items list throw rather than yielding a key.
    return key(items[index])
  }
}
