/*
 * Content-type function that returns null for every item passed in.
 */
package com.telmetix.app

internal object ServiceSmsNoContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
