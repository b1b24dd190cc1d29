/*
 * One-argument function that ignores its input and always returns null.
 */
package com.telmetix.app

import kotlin.jvm.internal.Lambda

object NullItemType : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        return null
    }
}
