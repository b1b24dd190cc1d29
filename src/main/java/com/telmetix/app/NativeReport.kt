/*
 * Lists exportable reports, each with a slug string and permission names for Excel and PDF export.
 */
package com.telmetix.app

/**
 * The PDF permission defaults to the Excel one. Audit passes null instead.
 */
internal enum class NativeReport(
    val slug: String,
    val excelPermission: String,
    val pdfPermission: String? = excelPermission,
) {
    Sales("satis", "Reports.Sales.ExportExcel", "Reports.Sales.ExportPdf"),
    Aging("cari-yaslandirma", "Reports.Aging.Export"),
    Audit("denetim-kayitlari", "Administration.Audit.Export", null),
    Stock("stok", "Reports.Stock.Export"),
    Profitability("karlilik", "Reports.Profitability.Export"),
    ProductFlow("urun-alis-satis", "Reports.ProductPurchaseSales.Export"),
    PersonnelPayments("personel-odemeleri", "Reports.PersonnelPayments.Export"),
}
