/*
 * Returns null as the content type for every item, null included.
 */
package com.telmetix.app

object NullContentType13 : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
