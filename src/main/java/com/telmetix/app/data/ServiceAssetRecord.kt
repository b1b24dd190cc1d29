/*
 * One asset row with id, code, name, optional brand, model and serial number, and integer
 * ownership and location codes.
 */
package com.telmetix.app.data

data class ServiceAssetRecord(val id: Long, val code: String, val name: String, val brand: String?, val model: String?, val serialNumber: String?, val ownership: Int, val location: Int)
