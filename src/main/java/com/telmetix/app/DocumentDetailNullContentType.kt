/*
 * Singleton function that ignores its argument and always returns null.
 */
package com.telmetix.app

internal object DocumentDetailNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}
