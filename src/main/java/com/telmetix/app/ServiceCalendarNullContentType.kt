/*
 * Content-type function that returns null whatever item it gets.
 */
package com.telmetix.app

object ServiceCalendarNullContentType : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
