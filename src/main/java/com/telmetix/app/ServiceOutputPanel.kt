package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiOutlinedButton
import java.util.concurrent.CancellationException

// The ticket's printable service form: loads it, and prints it on request (at once when print is set).
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ServiceOutputPanel(id: Long, print: Boolean = false, refreshKey: Int = 0) {
    val context = LocalContext.current
    val document = remember(id) { mutableStateOf<JsonObject?>(null) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val loading = remember(id) { mutableStateOf(true) }
    LaunchedEffect(id, refreshKey) {
        loading.value = true
        try {
            document.value = ApiProvider.api.serviceTicketDocument(id)
            error.value = null
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = userMessage(exception, "Servis belgesi alınamadı.")
        } finally {
            loading.value = false
        }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        document.value?.let { Text(it.text("title", "Servis formu"), style = MaterialTheme.typography.titleMedium) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val printAction = ServiceOutputPrintAction(document, this, context, error)
            if (print) LaunchedEffect(document.value) { printAction() }
            KobiOutlinedButton(printAction, enabled = document.value != null) { Text("Yazdır") }
        }
    }
}
