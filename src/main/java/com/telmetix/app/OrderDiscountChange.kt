/*
 * Builds a text-change callback that stores each raw input string in the discount state, with no
 * parsing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

fun OrderDiscountChange(orderDiscount: MutableState<String>): (String) -> Unit = {
        orderDiscount.value = it
    }
