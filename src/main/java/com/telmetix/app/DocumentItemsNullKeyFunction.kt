/*
 * Function1 variant that returns null whatever value it receives.
 */
package com.telmetix.app

private object DocumentItemsNullKeyFunction : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
