/*
 * Wraps a SupplierOptions value together with a separate nextCode string.
 */
package com.telmetix.app.data

data class SupplierOptionsEnvelope(
    val data: SupplierOptions,
    val nextCode: String,
)
