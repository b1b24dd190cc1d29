package com.telmetix.app

import com.telmetix.app.data.CustomerItem
import com.telmetix.app.data.SupplierItem

// Lazy-list key for customer and supplier rows; other rows fall back to their hash code.
private object EntityListRowKey : Function1<Any?, Any> {
    override fun invoke(row: Any?): Any {
        val customerItem = row as? CustomerItem
        if (customerItem != null) {
            // Prefixes stop a customer and a supplier with the same id from sharing a key; a null
            // row gets "0".
            return "customer-" + customerItem.id
        }
        val supplierItem = row as? SupplierItem
        return if (supplierItem != null) {
            "supplier-" + supplierItem.id
        } else {
            (row?.hashCode() ?: 0).toString()
        }
    }
}
