/*
 * Part of the server stand-in (see StubServer): a report's file (raporlar/{report}/{pdf|excel}),
 * made from the same rows the report answers for the filters sent: an .xlsx workbook of one sheet
 * (a header row of the row fields, then one row each) or a one-page PDF with a line per row.
 */
package com.telmetix.stubs

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object ReportExportStub {
    val REPORTS = mapOf("satis" to "sales", "cari-yaslandirma" to "aging", "stok" to "stock", "karlilik" to "profitability",
        "urun-alis-satis" to "product-purchase-sales", "personel-odemeleri" to "personnel-payments")
    const val EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

    /** The report's key in the data file and the format, for a path raporlar/{report}/{format}. */
    fun target(path: String): Pair<String, String>? = Regex("raporlar/([a-z-]+)/(pdf|excel)").matchEntire(path)
        ?.let { match -> REPORTS[match.groupValues[1]]?.let { it to match.groupValues[2] } }

    fun file(rows: List<JsonObject>, format: String): ByteArray {
        val columns = rows.flatMap { it.keySet() }.distinct()
        val lines = rows.map { row -> columns.map { row.get(it)?.takeIf { value -> value.isJsonPrimitive }?.asString.orEmpty() } }
        return if (format == "pdf") pdf(listOf(columns.joinToString(" | ")) + lines.map { it.joinToString(" | ") }) else excel(listOf(columns) + lines)
    }

    private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun excel(table: List<List<String>>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("[Content_Types].xml", """<?xml version="1.0" encoding="UTF-8"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types"><Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/><Default Extension="xml" ContentType="application/xml"/><Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/><Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/></Types>""")
            put("_rels/.rels", """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>""")
            put("xl/workbook.xml", """<?xml version="1.0" encoding="UTF-8"?><workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main" xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships"><sheets><sheet name="Rapor" sheetId="1" r:id="rId1"/></sheets></workbook>""")
            put("xl/_rels/workbook.xml.rels", """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/></Relationships>""")
            put("xl/worksheets/sheet1.xml", """<?xml version="1.0" encoding="UTF-8"?><worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>""" +
                table.joinToString("") { row -> "<row>" + row.joinToString("") { "<c t=\"inlineStr\"><is><t>${xml(it)}</t></is></c>" } + "</row>" } + "</sheetData></worksheet>")
        }
    }.toByteArray()

    fun pdf(lines: List<String>): ByteArray {
        val text = lines.joinToString(" T* ") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj" }
        val stream = "BT /F1 9 Tf 11 TL 36 806 Td $text ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${stream.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$stream\nendstream",
        )
        val out = ByteArrayOutputStream()
        fun write(text: String) = out.write(text.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { index, body -> out.size().also { write("${index + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "%010d 00000 n \n".format(it) })
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }
}
