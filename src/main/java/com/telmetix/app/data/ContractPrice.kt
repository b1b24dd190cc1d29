/*
 * One price line, with the product id and unit net price both kept as strings.
 */
package com.telmetix.app.data

data class ContractPrice(val productId: String, val unitNetPrice: String)
