/*
 * Returns an indexed lazy-list item renderer that shows items[index] in a full-width clickable
 * card. A click writes obj's results for the entry's id and registerDate keys into selected and
 * date respectively.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.google.gson.JsonObject

/**
 * A null or non-JsonObject entry makes the cast throw during composition.
 */
fun CashScreenSelectableItem(
    items: List<Any?>,
    selected: MutableState<String>,
    date: MutableState<String>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val report = items[index] as JsonObject
        Card(modifier = Modifier.fillMaxWidth().clickable(onClick = { selected.value = obj(report, "id"); date.value = obj(report, "registerDate") }), colors = CardDefaults.cardColors(containerColor = Surface)) { CashScreenCardContent(report) }
    }
