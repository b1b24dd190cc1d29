/*
 * Singleton function that returns null for every argument it is given.
 */
package com.telmetix.app

internal object DocumentDetailNullKey : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}
