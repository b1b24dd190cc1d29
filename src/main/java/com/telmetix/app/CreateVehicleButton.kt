/*
 * A list item with one button whose click writes the vehicle-creation path into the route state
 * shared with the caller.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

internal class CreateVehicleButton(private val routeState: MutableState<String>) {
    private var route: String by routeState

    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content() {
        // Keyed on routeState so the same click lambda is reused across recompositions.
        Button(onClick = remember(routeState) { { route = "/araclar/olustur" } }) { Text("+ Yeni araç ekle") }
    }
}
