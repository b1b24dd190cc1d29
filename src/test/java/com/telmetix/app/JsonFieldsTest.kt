/*
 * Checks the JSON field readers against a single parsed object, using both the extension and the
 * plain function forms. Missing keys, nulls, objects and arrays read as empty, zero, null or the
 * given default; numbers and flags are also read from text; blank text falls back; arrays keep
 * only their object rows.
 */
package com.telmetix.app

import com.google.gson.JsonParser
import com.telmetix.app.data.sArray
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonFieldsTest {
    private val row = JsonParser.parseString(
        """{"id":"42","n":7.9,"none":null,"obj":{"a":1},"word":"abc","flag":"TRUE","on":true,"blank":" ",
           "name":"Ayşe","rows":[{"id":1},2,null,{"id":3}]}"""
    ).asJsonObject

    @Test
    fun missingNullAndWrongTypedValuesGiveTheEmptyValue() {
        listOf("missing", "none", "obj", "rows").forEach { key ->
            assertEquals("", row.text(key))
            assertNull(row.nullableText(key))
            assertEquals(0L, long(row, key))
            assertEquals(0, row.int(key))
            assertNull(row.longOrNull(key))
            assertNull(row.doubleOrNull(key))
            assertTrue(row.bool(key, true))
            // "rows" is an array, so only it may give rows here.
            assertTrue(array(row, key).isEmpty() || key == "rows")
        }
        assertEquals(0L, row.long("word"))
        assertNull(row.doubleOrNull("word"))
        assertFalse(bool(row, "word"))
        assertEquals(0L, row.long("on"))
        // sId gives 0 for 7.9, while long truncates it to 7.
        assertEquals(0L, sId(row, "n"))
    }

    @Test
    fun numbersAndFlagsAreReadFromTextToo() {
        assertEquals(42L, row.long("id"))
        assertEquals(7L, row.long("n"))
        assertEquals(7.9, doubleOrNull(row, "n")!!, 0.0)
        assertTrue(row.bool("flag"))
        assertTrue(bool(row, "on", false))
        // A JSON true reads as the text "true".
        assertEquals("true", row.text("on"))
        assertEquals(42L, sId(row, "id"))
        assertEquals("42", sText(row, "id"))
    }

    @Test
    fun textFallbacksAndFirstText() {
        // Blank text takes the fallback, but nullableText keeps " ".
        assertEquals("Ayşe", row.text("blank", row.text("name")))
        assertEquals(" ", row.nullableText("blank"))
        // firstText skips missing and blank keys, so "Ayşe" wins before "id".
        assertEquals("Ayşe", firstText(row, "missing", "blank", "name", "id"))
        assertEquals("", row.firstText("missing", "none"))
    }

    @Test
    fun arraysKeepOnlyObjectRows() {
        assertEquals(listOf(1L, 3L), array(row, "rows").map { it.long("id") })
        // Of [{id:1},2,null,{id:3}], only the two objects count.
        assertEquals(2, row.sArray("rows").size)
        assertTrue(row.array("word").isEmpty())
    }

    @Test
    fun typedDecimalsReadACommaAsThePoint() {
        // The spaces are trimmed and the comma is read as the point.
        assertEquals(12.5, decimalOrNull(" 12,5 ")!!, 0.0)
        assertNull(decimalOrNull(""))
        assertNull(decimalOrNull("12a"))
    }
}
