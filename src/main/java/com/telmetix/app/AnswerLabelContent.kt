/*
 * Composable label that shows Sayı when the question's type, read through sId, equals 2L.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class AnswerLabelContent(
    private val q: JsonObject,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // Any other type value, including a missing one, falls back to Yanıt.
            Text(if (sId(q, "type") == 2L) "Sayı" else "Yanıt")
        }
    }
