/*
 * Computes the net amount and VAT of one invoice line using half-up rounding. The unit price is
 * first made net at four decimals, then either a percentage discount is applied and taxed, or an
 * amount discount is taken from the gross total and the rest is split back into net and VAT.
 */
package com.telmetix.app.data

import java.math.BigDecimal
import java.math.RoundingMode

object InvoiceVatRules {
    data class Amounts(val net: BigDecimal, val vat: BigDecimal) {
        val total: BigDecimal get() = net.add(vat)
    }

    private fun roundMoney(value: BigDecimal, scale: Int = 2): BigDecimal =
        value.setScale(scale, RoundingMode.HALF_UP)

    /** Spočítá základ a DPH jedné položky faktury. */
    fun line(
        price: BigDecimal,
        quantity: BigDecimal,
        rate: BigDecimal,
        mode: Int,                 // 2 = cena včetně DPH, 3 = DPH sazbou, jinak bez DPH
        discount: BigDecimal = BigDecimal.ZERO,
        amountDiscount: BigDecimal? = null,
    ): Amounts {
        // Modes other than 2 and 3 tax at a zero rate.
        val effRate = if (mode == 2 || mode == 3) rate else BigDecimal.ZERO
        val divisor = BigDecimal.ONE.add(effRate.movePointLeft(2))
        var unit = price
        if (mode == 2) {
            // Example: price 121 at rate 21 gives divisor 1.21 and unit 100.0000.
            unit = unit.divide(divisor, 28, RoundingMode.HALF_UP)
        }
        unit = roundMoney(unit, 4)

        val grossLine = quantity.multiply(unit)
        val rateNum = effRate.movePointLeft(2)
        val afterPct = roundMoney(grossLine.multiply(BigDecimal.ONE.subtract(discount.movePointLeft(2))))

        if (amountDiscount != null) {
            // Zpětný výpočet — částka slevy je s DPH.
            val base = roundMoney(quantity.multiply(unit))
            val baseVat = roundMoney(base.multiply(rateNum))
            val originalWithVat = base.add(baseVat)
            // Example: quantity 1, unit 100, rate 21 gives 121.00; a discount of 12.10 leaves
            // 108.90, so net is 90.00 and VAT is 18.90.
            val netAfter = originalWithVat.subtract(amountDiscount)
            val net = roundMoney(netAfter.divide(divisor, 28, RoundingMode.HALF_UP))
            // VAT is taken as the remainder, so net plus VAT equals the discounted gross exactly.
            val vat = netAfter.subtract(net)
            return Amounts(net, vat)
        }

        val vat = roundMoney(afterPct.multiply(rateNum))
        return Amounts(afterPct, vat)
    }
}
