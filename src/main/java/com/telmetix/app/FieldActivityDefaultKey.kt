/*
 * Key function that returns null for every item, whatever it is.
 */
package com.telmetix.app

object FieldActivityDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
