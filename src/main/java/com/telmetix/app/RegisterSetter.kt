/*
 * Function object that stores each received Long as the held register id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RegisterSetter(private val register: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(it: Long) { register.value = it }
}
