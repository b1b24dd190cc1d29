/*
 * Holds the state of a single document line as one immutable value: its text inputs, the figures
 * worked out from them, links to source lines, and product details. Changes are made by building a
 * new instance with the data class copy, so every edit yields a fresh value rather than altering a
 * shared one.
 */
package com.telmetix.app

import java.util.UUID

/**
 * Each instance built without a key gets a new random UUID string, so new lines stay distinct even
 * when all their other fields match. copy() reuses the current key, so an edited line keeps its
 * identity. Quantity, unit price and discount rate are held as strings, so they must be parsed
 * wherever they are used in arithmetic.
 */
data class DocumentLineState(
    val key: String = UUID.randomUUID().toString(),
    val productId: Long = 0,
    val warehouseId: Long? = null,
    val quantity: String = "1",
    val unitPrice: String = "",
    val vatEntryMode: Int = 1,
    val discountRate: String = "0",
    val stockCondition: Int = 1,
    val resolvedUnitPrice: Double? = null,
    val discountAmount: Double? = null,
    val netAmount: Double? = null,
    val vatAmount: Double? = null,
    val lineTotal: Double? = null,
    val previewError: String? = null,
    val manualDiscountAmount: Double? = null,
    val sourcePurchaseInvoiceLineId: Long? = null,
    val sourceMaximumQuantity: Double? = null,
    val updateStandardCost: Boolean = true,
    val systemCode: String = "",
    val supplierCode: String = "",
    val productName: String = "",
    val originalName: String = "",
    val originalSupplierCode: String = "",
    val productVersion: String = "",
    val unitId: Long = 0,
    val productVat: String = "20",
    val purchasePriceManual: Boolean = false,
    val purchasePriceContext: String = "",
    val purchaseCodeEdited: Boolean = false,
    val purchaseMatchBlocked: Boolean = false,
    val hasMultipleCandidates: Boolean = false,
    val sourceOrderLineId: Long? = null
)
