/*
 * Holds a customer choice for a request, with name defaulting to label.
 */
package com.telmetix.app.data

data class ServiceRequestCustomer(val id: Long, val label: String, val name: String = label, val phone: String? = null, val city: String? = null)
