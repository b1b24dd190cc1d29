/*
 * Content-type function that ignores its item and always returns null.
 */
package com.telmetix.app

private val nullItemContentType: (Any?) -> Any? = { null }
