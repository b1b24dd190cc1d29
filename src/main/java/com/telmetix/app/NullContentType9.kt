/*
 * Gives every item, including null, the same null content type.
 */
package com.telmetix.app

object NullContentType9 : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
