package com.telmetix.app

class PrintDesignItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  /**
   * Returns the content type for the [index]-th item in the list.
   */
  override fun invoke(index: Int): Any? {
    // Indexes outside the items list throw; a null content type passes through.
    return contentType(items[index])
  }
}
