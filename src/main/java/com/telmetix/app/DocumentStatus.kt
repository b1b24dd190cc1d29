package com.telmetix.app

/**
 * Document status codes as the server sends them: 1 draft, 2 approved/posted, 3 partly fulfilled
 * (order) or invoiced (delivery), 4 fulfilled, 5 invoiced. Collections use 2 for a cancelled one.
 */
fun documentIsCancelled(kind: DocumentKind, status: Int, isCancelled: Boolean): Boolean =
    isCancelled || (kind == DocumentKind.Collection && status == 2)

/** A draft awaits its advance; collections have no draft step (one not cancelled is processed, as DocumentItem labels them). */
fun documentIsDraft(kind: DocumentKind, status: Int): Boolean = status == 1 && kind != DocumentKind.Collection

fun documentStatusName(kind: DocumentKind, status: Int, cancelled: Boolean): String = when {
    documentIsCancelled(kind, status, cancelled) -> "İptal"
    documentIsDraft(kind, status) -> "Taslak"
    kind == DocumentKind.Order -> when (status) {
        2 -> "Onaylı"
        3 -> "Kısmen karşılandı"
        4 -> "Karşılandı"
        5 -> "Faturalandı"
        else -> "Bilinmiyor"
    }
    kind == DocumentKind.Delivery && status == 3 -> "Faturalandı"
    kind == DocumentKind.SalesInvoice && status == 5 -> "İade edildi"
    else -> "İşlendi"
}

/** Label of the detail's advance button for a draft document. */
fun advanceLabel(kind: DocumentKind): String = when (kind) {
    DocumentKind.Order -> "Siparişi onayla"
    DocumentKind.Delivery -> "İrsaliyeyi işle"
    DocumentKind.SalesInvoice -> "Faturayı kes"
    DocumentKind.SalesReturn -> "İadeyi işle"
    DocumentKind.PurchaseInvoice -> "Faturayı düzenle"
    DocumentKind.Collection -> "Tahsilatı işle"
}
