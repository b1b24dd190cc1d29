package com.telmetix.app

import androidx.compose.runtime.mutableStateOf
import com.google.gson.JsonParser
import com.telmetix.app.data.OptionItem
import com.telmetix.design.validContactPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules under the catalog, stock and party jobs: product field checks, vouchers, phones. */
class PartiesCatalogRulesTest {
    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    private fun fieldError(field: String, value: String) = BusinessFormRules.fieldError(json(field), json(value))

    // CA-4: the product form's field checks answer with the app's messages.
    @Test
    fun productFieldChecks() {
        assertEquals("Garanti süresini 1 ile 120 arasında tam ay olarak girin.",
            fieldError("""{"key":"marketWarrantyMonths","type":"int","label":"Garanti"}""", """{"marketWarrantyMonths":"121"}"""))
        assertNull(fieldError("""{"key":"marketWarrantyMonths","type":"int","label":"Garanti"}""", """{"marketWarrantyMonths":"24"}"""))
        assertEquals("Kritik stok adedi sıfırdan büyük olmalı.",
            fieldError("""{"key":"criticalStockThreshold","type":"decimal","label":"Kritik stok"}""", """{"criticalStockThreshold":"0"}"""))
        assertEquals("Kargo ölçüleri ve ağırlığı 0,001 ile 10.000 arasında olmalıdır.",
            fieldError("""{"key":"shippingWeightKg","type":"decimal","label":"Ağırlık"}""", """{"shippingWeightKg":"10000,5"}"""))
        assertEquals("Alış fiyatı: geçerli sayı girin.",
            fieldError("""{"key":"purchasePrice","type":"decimal","label":"Alış fiyatı"}""", """{"purchasePrice":"-3"}"""))
        assertEquals("Birim gerekli.", fieldError("""{"key":"unitId","type":"choice","label":"Birim","required":true}""", """{}"""))
        assertEquals("Birim seçin.", fieldError("""{"key":"unitId","type":"choice","label":"Birim"}""", """{"unitId":"0"}"""))
    }

    // CA-4: a size series must add up to the expected quantity, each size once.
    @Test
    fun sizeSeriesChecks() {
        val field = """{"key":"seriesRows","type":"lines","label":"Seri","expectedQuantity":10,"fields":[]}"""
        assertEquals("Ebat adetleri toplamı 10 olmalıdır.",
            fieldError(field, """{"seriesRows":[{"sizeDefinitionId":1,"quantity":4},{"sizeDefinitionId":2,"quantity":5}]}"""))
        assertEquals("Aynı ebat seride birden fazla kez kullanılamaz.",
            fieldError(field, """{"seriesRows":[{"sizeDefinitionId":1,"quantity":5},{"sizeDefinitionId":1,"quantity":5}]}"""))
        assertEquals("Seriye en fazla 100 ebat ekleyin ve adetleri pozitif tam sayı olarak girin.",
            fieldError(field, """{"seriesRows":[{"sizeDefinitionId":1,"quantity":9.5},{"sizeDefinitionId":2,"quantity":0.5}]}"""))
        assertNull(fieldError(field, """{"seriesRows":[{"sizeDefinitionId":1,"quantity":4},{"sizeDefinitionId":2,"quantity":6}]}"""))
    }

    // PA-9: what a voucher does to the account and the cash register, by party and type.
    @Test
    fun voucherEffects() {
        assertEquals("Cariye alacak hareketi kaydedilir. TL kasasında giriş oluşur.", voucherEffect(VOUCHER_CUSTOMER, 2, true))
        assertEquals("Cariye borç hareketi kaydedilir. TL kasasında çıkış oluşur.", voucherEffect(VOUCHER_CUSTOMER, 1, true))
        assertEquals("Cariye borç hareketi kaydedilir. TL kasasında giriş oluşur.", voucherEffect(VOUCHER_SUPPLIER, 1, true))
        assertEquals("Cariye alacak hareketi kaydedilir. Kasa bakiyesi etkilenmez.", voucherEffect(VOUCHER_SUPPLIER, 2, false))
        assertEquals("1250,5", voucherEditableAmount("1250.50"))
        assertEquals("", voucherEditableAmount("abc"))
        assertTrue(isIsoDay("2026-12-31"))
        assertFalse(isIsoDay("31.12.2026"))
    }

    // ST-5: a source that is the chosen destination moves the destination to another warehouse, or to none.
    @Test
    fun transferSourceKeepsTheDestinationApart() {
        val warehouses = mutableStateOf(listOf(OptionItem(1, "Merkez Depo"), OptionItem(2, "Araç 1")))
        val source = mutableStateOf(0L)
        val destination = mutableStateOf(2L)
        stockTransferSourceChanged(source, destination, warehouses)(1)
        assertEquals(1L to 2L, source.value to destination.value)
        stockTransferSourceChanged(source, destination, warehouses)(2)
        assertEquals(2L to 1L, source.value to destination.value)
        warehouses.value = listOf(OptionItem(1, "Merkez Depo"))
        stockTransferSourceChanged(source, destination, warehouses)(1)
        assertEquals(0L, destination.value)
    }

    // PA-3: the party form's phone check takes Turkish numbers with or without the country code.
    @Test
    fun contactPhones() {
        assertTrue(validContactPhone("0532 123 45 67"))
        assertTrue(validContactPhone("+90 532 123 45 67"))
        assertTrue(validContactPhone(""))
        assertFalse(validContactPhone("12345"))
    }

    // CA-13: the price change path opens only for a positive id without leading zeros.
    @Test
    fun priceMatrixPaths() {
        assertEquals(42L, priceMatrixId("/fiyat-listeleri/42/fiyat-degisikligi"))
        assertNull(priceMatrixId("/fiyat-listeleri/042/fiyat-degisikligi"))
        assertNull(priceMatrixId("/fiyat-listeleri/0/fiyat-degisikligi"))
        assertNull(priceMatrixId("/fiyat-listeleri/99999999999999999999/fiyat-degisikligi"))
        assertNull(priceMatrixId("/fiyat-listeleri/42"))
    }
}
