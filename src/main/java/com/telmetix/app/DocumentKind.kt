/*
 * Six document kinds, with ordinals following declaration order, from Order at 0 to
 * PurchaseInvoice at 5.
 */
package com.telmetix.app

enum class DocumentKind { Order, Delivery, Collection, SalesInvoice, SalesReturn, PurchaseInvoice }
