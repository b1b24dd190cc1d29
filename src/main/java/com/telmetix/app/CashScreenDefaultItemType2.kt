/*
 * Function object that ignores its argument and always returns null.
 */
package com.telmetix.app

object CashScreenDefaultItemType2 : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? {
        return null
    }
}
