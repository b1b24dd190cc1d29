/*
 * Wraps customer options together with a code string named nextCode.
 */
package com.telmetix.app.data

data class CustomerOptionsEnvelope(
    val data: CustomerOptions,
    val nextCode: String,
)
