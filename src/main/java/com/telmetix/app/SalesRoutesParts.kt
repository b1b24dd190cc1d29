/*
 * Supplies the parts of the sales route management screen: list rows and keys for routes and route
 * customers, the buttons that navigate, and the visit-plan dialog's fields and summary text.
 * Navigation happens only by assigning a new SalesRouteManagement to the caller's state. The plan
 * dialog holds no state itself: routePlanFields wraps each caller value and setter in a
 * RelayState, so RoutePlanDialogContent and the MutableState-based header and order-field classes
 * can read and write the caller's values directly.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

// The rows, fields and plan dialog parts of the sales route screen (SalesRoutesManagementScreen.kt).

private val routeDays = listOf("Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi")

@Composable
fun BusinessRow(title: String, subtitle: String, status: String, tags: List<String>, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text((listOf(subtitle) + tags).filter(String::isNotBlank).joinToString(" · ")) },
        trailingContent = { Text(status) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

@Composable
fun AppTextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, label: @Composable (() -> Unit)? = null, singleLine: Boolean = false, isError: Boolean = false) =
    OutlinedTextField(value, onValueChange, modifier, label = label, singleLine = singleLine, isError = isError)

/**
 * "Pazartesi (1), Çarşamba (2) · 1 haftada 1"; a negative frequency is an interval in weeks.
 */
fun routePlanSummary(plan: RoutePlan): String {
    // An index in orders is a weekday, counted from 0 for Pazar, and null days are skipped. For
    // example, [null, 1, null, 2, null, null, null] gives "Pazartesi (1), Çarşamba (2)", and all
    // nulls give "Gün seçilmedi".
    val days = plan.orders.mapIndexedNotNull { day, order -> order?.let { "${routeDays[day]} ($it)" } }.ifEmpty { listOf("Gün seçilmedi") }
    // A frequency of -3 gives "3 haftada 1". Otherwise the period comes first and the frequency
    // second, so period 2 with frequency 1 gives "2 haftada 1".
    val cadence = if (plan.frequency < 0) "${-plan.frequency} haftada 1" else "${plan.period} haftada ${plan.frequency}"
    return "${days.joinToString(", ")} · $cadence"
}

/**
 * The plan dialog's list: its header fields, then one order field per weekday.
 */
fun LazyListScope.routePlanFields(
    startDate: String, onStartDate: (String) -> Unit,
    period: Int, onPeriod: (Int) -> Unit,
    frequency: String, onFrequency: (String) -> Unit,
    canSetActive: Boolean, active: Boolean, onActive: (Boolean) -> Unit,
    orders: List<String>, onOrders: (List<String>) -> Unit,
) = RoutePlanDialogContent(
    RelayState(startDate, onStartDate), RelayState(period, onPeriod), RelayState(frequency, onFrequency),
    canSetActive, RelayState(active, onActive), RelayState(orders, onOrders),
)(this)

/**
 * A state whose value is the caller's and whose writes go to the caller's setter.
 */
private class RelayState<T>(private val current: T, private val write: (T) -> Unit) : MutableState<T> {
    // Reads always return the value captured at construction. A write goes to the caller's setter,
    // and its result is seen only after the caller recomposes and builds a new RelayState.
    override var value: T
        get() = current
        set(next) = write(next)
    // Destructuring yields the captured value and the caller's setter, not a live read.
    override fun component1(): T = current
    override fun component2(): (T) -> Unit = write
}

internal class RoutePlanDialogHeaderItem(
    private val dateDelegate: MutableState<String>,
    private val periodDelegate: MutableState<Int>,
    private val frequencyDelegate: MutableState<String>,
    private val canSetActive: Boolean,
    private val activeDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        OutlinedTextField(dateDelegate.value, { dateDelegate.value = it }, label = { Text("Başlangıç tarihi") }, singleLine = true)
        // Periods of 1 to 4 weeks are offered. The picker works on Long ids, so the choice is
        // converted back to Int.
        RouteOption("Dönem", periodDelegate.value.toLong(), (1..4).map { it.toLong() to "$it hafta" }, true) { periodDelegate.value = it.toInt() }
        OutlinedTextField(frequencyDelegate.value, { frequencyDelegate.value = it }, label = { Text("Ziyaret sayısı") }, singleLine = true)
        // The active switch appears only when canSetActive; otherwise the active value is left as
        // the caller passed it.
        if (canSetActive) Row { Text("Plan aktif"); Switch(activeDelegate.value, { activeDelegate.value = it }) }
    }
}

internal class RoutePlanDialogOrderChange(
    private val ordersDelegate: MutableState<List<String>>,
    private val index: Int,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Copies the list and replaces one entry with its digits only, at most three: "1a2345"
        // becomes "123". The index must lie within the list.
        ordersDelegate.value = ordersDelegate.value.toMutableList().also { it[index] = p1.filter(Char::isDigit).take(3) }
    }
}

// The route list's parts in its LazyContent form (SalesRoutesLazyContent.kt).

@Composable
fun RouteManageActions(id: Long?, route: MutableState<SalesRouteManagement>) {
    Row {
        // With no route selected the screen offers creation; with one selected it offers editing
        // and adding customers.
        if (id == null) TextButton({ route.value = SalesRouteManagement(null, "new") }) { Text("Yeni satış rotası") }
        else {
            TextButton({ route.value = SalesRouteManagement(id, "edit") }) { Text("Düzenle") }
            TextButton({ route.value = SalesRouteManagement(id, "customers") }) { Text("Müşteri ekle") }
        }
    }
}

@Composable
fun RouteQueryField(query: MutableState<String>) =
    OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Ara") }, singleLine = true)

@Composable
fun EmptyRoutesMessage() = Text("Satış rotası bulunmuyor.")

@Composable
fun RouteSummary(route: JsonObject?) {
    ListItem(
        headlineContent = { Text(route?.let { sText(it, "name") }.orEmpty()) },
        supportingContent = { Text(listOf("personnelName", "plate").map { key -> route?.let { sText(it, key) }.orEmpty() }.filter(String::isNotBlank).joinToString(" · ").ifBlank { "Personel atanmamış" }) },
    )
}

class RouteItemKey(private val rows: List<JsonObject>) : (Int) -> Any {
    /**
     * Uses the row id, and falls back to customerId when the id is 0, so one key class serves both
     * route rows and route-customer rows. Keys must still be distinct within the list.
     */
    override fun invoke(index: Int): Any = sId(rows[index], "id").takeIf { it != 0L } ?: sId(rows[index], "customerId")
}

class ItemRow(private val rows: List<JsonObject>, private val route: MutableState<SalesRouteManagement>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = rows[index]
        BusinessRow(sText(row, "name"), listOf(sText(row, "personnelName"), sText(row, "plate")).filter(String::isNotBlank).joinToString(" · "), if (sBool(row, "isActive")) "Aktif" else "Pasif", emptyList()) {
            // Clicking opens that route by its id.
            route.value = SalesRouteManagement(sId(row, "id"))
        }
    }
}

class CustomerRow(
    private val rows: List<JsonObject>,
    private val canManage: Boolean,
    private val id: Long?,
    private val route: MutableState<SalesRouteManagement>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = rows[index]
        BusinessRow(sText(row, "customerName"), sText(row, "summary"), if (sBool(row, "isActive")) "Aktif" else "Pasif", emptyList()) {
            // Without canManage the row shows but clicking does nothing. With it, a click opens
            // the customers mode for this customerId.
            if (canManage) route.value = SalesRouteManagement(id, "customers", sId(row, "customerId"))
        }
    }
}
