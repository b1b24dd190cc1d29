/*
 * Wraps a plain list of any element type under one data field.
 */
package com.telmetix.app.data

data class ListEnvelope<T>(val data: List<T>)
