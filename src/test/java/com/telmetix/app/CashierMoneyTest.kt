/*
 * Checks cashierMoney's text for three amounts: dot grouping, comma decimals, two places, half-up
 * (0.125 gives 0,13) and a leading minus.
 */
package com.telmetix.app

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

class CashierMoneyTest {
    @Test
    fun cashierAmountsUseTurkishGroupingTwoDecimalsAndHalfUp() {
        assertEquals("1.234,50 TL", cashierMoney(BigDecimal("1234.5")))
        assertEquals("0,13 TL", cashierMoney(BigDecimal("0.125")))
        assertEquals("-12,00 TL", cashierMoney(BigDecimal("-12")))
    }
}
