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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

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
    val days = plan.orders.mapIndexedNotNull { day, order -> order?.let { "${routeDays[day]} ($it)" } }.ifEmpty { listOf("Gün seçilmedi") }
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
    override var value: T
        get() = current
        set(next) = write(next)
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
        RouteOption("Dönem", periodDelegate.value.toLong(), (1..4).map { it.toLong() to "$it hafta" }, true) { periodDelegate.value = it.toInt() }
        OutlinedTextField(frequencyDelegate.value, { frequencyDelegate.value = it }, label = { Text("Ziyaret sayısı") }, singleLine = true)
        if (canSetActive) Row { Text("Plan aktif"); Switch(activeDelegate.value, { activeDelegate.value = it }) }
    }
}

internal class RoutePlanDialogOrderChange(
    private val ordersDelegate: MutableState<List<String>>,
    private val index: Int,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        ordersDelegate.value = ordersDelegate.value.toMutableList().also { it[index] = p1.filter(Char::isDigit).take(3) }
    }
}
