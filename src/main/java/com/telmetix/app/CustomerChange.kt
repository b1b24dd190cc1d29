/*
 * Copies a chosen customer's id, mapped fields, delivery address and derived payment method into a
 * quotation change object.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class CustomerChange(private val customerId: Long, private val customer: JsonObject) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("customerId", customerId)
        // Each pair maps a change key to the customer field it is copied from.
        quotationCustomerFields.forEach { (key, field) ->
            thisChange.addProperty(key, sText(customer, field))
        }
        // Falls back to the main address when no delivery address is set
        thisChange.addProperty(
            "deliveryAddress",
            sText(customer, "deliveryAddress").ifBlank { sText(customer, "address") },
        )
        // A customer paymentMode id of 1 gives payment method 1, and any other id gives 3.
        thisChange.addProperty("paymentMethod", if (sId(customer, "paymentMode") == 1L) 1 else 3)
    }

}
