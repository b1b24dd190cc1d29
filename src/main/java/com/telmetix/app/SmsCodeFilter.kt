/*
 * Input filter for the SMS code that keeps only the characters Character.isDigit accepts and
 * stores at most the first six.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SmsCodeFilter(
    private val smsCodeState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        val state = smsCodeState
        val sequence: CharSequence = it
        val destination = StringBuilder()
        var i = 0
        val length = sequence.length
        while (i < length) {
            val element = sequence[i]
            if (Character.isDigit(element)) {
                destination.append(element)
            }
            i++
        }
        val result = destination.toString()
        // For example, "12a34-5678" becomes "12345678" and then "123456"; fewer than six digits
        // are stored unchanged.
        val code = result.take(6)
        state.value = code
    }
}
