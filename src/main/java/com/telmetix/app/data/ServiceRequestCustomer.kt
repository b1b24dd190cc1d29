package com.telmetix.app.data

data class ServiceRequestCustomer(val id: Long, val label: String)
