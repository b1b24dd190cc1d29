/*
 * Function object ignoring its argument and always returning null.
 */
package com.telmetix.app

object CashScreenDefaultItemType1 : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? {
        return null
    }
}
