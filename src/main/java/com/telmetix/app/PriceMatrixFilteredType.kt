/*
 * Ignores the row and gives every filtered item a null content type.
 */
package com.telmetix.app

object PriceMatrixFilteredType : (Any?) -> Any? {
    override fun invoke(row: Any?) = null
}
