/*
 * Function object that reads a JSON row's customerId through long(), nullable.
 */
package com.telmetix.app

import com.google.gson.JsonObject

data object MobileAgingCustomerId : (JsonObject) -> Long? {
    override fun invoke(it: JsonObject): Long? = long(it, "customerId")
}
