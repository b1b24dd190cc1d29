/*
 * Shows a searchable, paged product list from the dashboard API and, when a row is tapped, that
 * product's detail view in its place. Most state is remembered against ApiProvider's current scope
 * and base URL, so switching session or server resets the query, page, result, selection and
 * error. One LaunchedEffect refetches whenever the query, page, page size, scope, server or retry
 * counter changes. Bumping retry forces a reload even when nothing else has changed.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sArray
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sLong

import java.util.concurrent.CancellationException

@Composable
fun DashboardProductScreen(
  initialQuery: String,
  initialPage: Int,
  pageSize: Int,
  close: () -> Unit
) {
  val scope = ApiProvider.currentScope
  val baseUrl = ApiProvider.baseURL
  // search is the raw text in the field, while query is the trimmed value actually sent; query
  // only changes in submit, so typing alone never fetches.
  var search by remember(initialQuery, scope, baseUrl) { mutableStateOf(initialQuery) }
  var query by remember(initialQuery, scope, baseUrl) { mutableStateOf(initialQuery) }
  var page by remember(initialPage, scope, baseUrl) { mutableIntStateOf(initialPage) }
  // result and the state below it are keyed without the initial arguments, so they survive a new
  // initialQuery but reset on a scope or server change.
  var result by remember(scope, baseUrl) { mutableStateOf<JsonObject?>(null) }
  var selected by remember(scope, baseUrl) { mutableStateOf<Long?>(null) }
  var showCost by remember(scope, baseUrl) { mutableStateOf(false) }
  // busy and retry are not keyed, so they carry over across a scope or server change.
  var busy by remember { mutableStateOf(false) }
  var retry by remember { mutableIntStateOf(0) }
  var error by remember(scope, baseUrl) { mutableStateOf<String?>(null) }
  // Any change to these keys cancels the running request and starts a new one.
  LaunchedEffect(scope, baseUrl, query, page, pageSize, retry) {
    busy = true
    error = null
    try {
      val response = ApiProvider.api.dashboardProducts(query, page, pageSize)
      // Drop responses that arrive after the session or server changed.
      if (scope == ApiProvider.currentScope && baseUrl == ApiProvider.baseURL) result = response
    } catch (error:CancellationException) {
      // Cancellation is rethrown so a superseded request stops quietly instead of being shown as
      // an error.
      throw error
    } catch (e:Exception) {
      // The assignment targets the screen's error state, not the caught exception; userMessage
      // gets a fallback text for the failure.
      error = userMessage(e, "Ürün listesi yüklenemedi.")
    } finally {
      busy = false
    }
  }
  // While a product is selected, only its detail view is drawn; closing it bumps retry so the
  // current page reloads on return.
  selected?.let { id ->
    DashboardProductDestination(
      productId = id,
      close = {
        selected = null
        retry += 1
      }
    )
    return
  }
  val data = result?.getAsJsonObject("data")
  // This is false both while no result has arrived and when the flag is missing or false.
  val canViewCost = result?.let { sBool(it, "canViewCost") } == true
  // Submitting always returns to page 1, and the retry bump refetches even when query and page are
  // unchanged, e.g. resubmitting the same search on page 1.
  fun submit(value: String) {
    search = value
    query = value.trim()
    page = 1
    retry += 1
  }
  Scaffold(
    topBar = {
      PremiumTopBar("Ürün listesi", close)
    }
  ) { pad ->
    LazyColumn(
      modifier = Modifier
        .fillMaxSize()
        .padding(pad),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      item {
        OutlinedTextField(
          value = search,
          onValueChange = { search = it },
          singleLine = true,
          label = { Text("Ürünlerde ara") },
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
          keyboardActions = KeyboardActions(onSearch = { submit(search) }),
          trailingIcon = {
            IconButton(onClick = { submit(search) }) {
              Icon(Icons.Filled.Search, "Ürünlerde ara", tint = PremiumBlue)
            }
          },
          shape = RoundedCornerShape(16.dp),
          colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = PremiumBlue,
            focusedLabelColor = PremiumBlue,
            cursorColor = PremiumBlue
          ),
          modifier = Modifier.fillMaxWidth()
        )
        // The cost toggle only shows when the server allows it; showCost keeps its value while
        // hidden.
        if (canViewCost) {
          Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
          ) {
            Checkbox(
              checked = showCost,
              onCheckedChange = { showCost = it },
              colors = CheckboxDefaults.colors(
                checkedColor = PremiumBlue,
                uncheckedColor = MaterialTheme.colorScheme.outline,
                checkmarkColor = Color.White
              )
            )
            Text("Maliyet fiyatlarını da göster", color = PremiumBlue)
          }
        }
        // The spinner only covers the first load; later reloads keep the previous list on screen.
        if (busy && result == null) PremiumLoading()
      }
      error?.let { message ->
        item {
          // Retrying reruns the effect with the same query and page.
          ErrorCard(message) { retry += 1 }
        }
      }
      // Rows are keyed by id, so ids must be unique within a page for LazyColumn.
      items(sArray(data, "items"), key = { sLong(it, "id") }) { product ->
        DashboardProductRow(product, showCost) { selected = sLong(product, "id") }
      }
      // The empty message needs an items array of size zero; a missing data object or array shows
      // nothing.
      if (data?.getAsJsonArray("items")?.size() == 0) item {
        Text("Ürün bulunamadı.", color = MaterialTheme.colorScheme.onSurfaceVariant)
      }
      item {
        // Choosing a page only sets page; the effect above does the fetch.
        DashboardListPager(data) { page = it }
      }
    }
  }
}
