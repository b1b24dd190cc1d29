/*
 * Joins a stock's product id and condition into one string, e.g. 7 and 2 give "7:2".
 */
package com.telmetix.app

import com.telmetix.app.data.CashierClosingStock

private object CashierClosingStockKey : (CashierClosingStock) -> String {
    override fun invoke(stock: CashierClosingStock): String = "${stock.productId}:${stock.condition}"
}
