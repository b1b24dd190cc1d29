/*
 * Distinguishes two catalog kinds, products and price lists.
 */
package com.telmetix.app

internal enum class CatalogKind { Product, PriceList }
