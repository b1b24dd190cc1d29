package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.data.SmsIntegrationState

/*
 * Small pieces the admin screens name and no file declares, written from their callers.
 */

internal fun JsonElement?.asJson(): JsonObject = this?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

@Composable
internal fun LoadingBody() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
internal fun BackIcon(back: () -> Unit, busy: Boolean) {
    IconButton(onClick = back, enabled = !busy) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri") }
}

/** The file name the save picker suggests for the gateway APK. */
internal fun smsApkFileName(state: SmsIntegrationState): String = state.apkName.ifBlank { "sms.apk" }

/** A rounded, clickable surface whose content sits padded [horizontal] by [vertical], raised [elevation] dp. */
@Composable
internal fun CenteredSurface(
    horizontal: Dp,
    vertical: Dp,
    elevation: Int,
    onClick: () -> Unit,
    containerColor: Color,
    contentColor: Color,
    content: @Composable () -> Unit,
) {
    Surface(onClick, Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = containerColor, contentColor = contentColor, shadowElevation = elevation.dp) {
        Box(Modifier.padding(horizontal, vertical), contentAlignment = Alignment.CenterStart) { content() }
    }
}

/** The title BranchTradesScreen shows for each of its routes. */
val BranchTradeRoute.label: String
    get() = when (this) {
        BranchTradeRoute.Trades -> "Şube ticareti"
        BranchTradeRoute.Approvals -> "Onay bekleyen şube işlemleri"
        is BranchTradeRoute.Trade -> "Şube işlemi"
        is BranchTradeRoute.Order -> if (purchase) "Şubeden alış talebi" else "Şubeye satış siparişi"
        is BranchTradeRoute.Approvers -> "Onaycılar"
        is BranchTradeRoute.Approval -> "Şube onayı"
    }

/** The answer as one object: the "data" envelope's object where the server wraps it. */
internal fun JsonObject.unwrapData(): JsonObject = get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: this

/** The server resources screen's number formats. */
internal object Fmt {
    /** Seconds as days, hours and minutes: 93784 gives "1 g 2 sa 3 dk". */
    fun duration(seconds: Long): String {
        val days = seconds / 86_400; val hours = seconds % 86_400 / 3_600; val minutes = seconds % 3_600 / 60
        return listOfNotNull(days.takeIf { it > 0 }?.let { "$it g" }, hours.takeIf { it > 0 || days > 0 }?.let { "$it sa" }, "$minutes dk").joinToString(" ")
    }

    /** A figure with at most one decimal, Turkish style ("1.234,5"); a missing one is "—". */
    fun compact(value: Double?): String = value?.let { java.text.DecimalFormat("#,##0.#", java.text.DecimalFormatSymbols(java.util.Locale.forLanguageTag("tr-TR"))).format(it) } ?: "—"
}

/** The print designs screen's secondary and error text colours. */
val TextSub = AppColors.TextSecondary
val TextDuty = AppColors.Danger

/** One group of the print designs list: its [title], then each row's name over its status line. */
internal fun LazyListScope.stage2Group(
    rows: List<JsonObject>,
    title: String,
    target: PrintDesignTarget?,
    key: (JsonObject) -> String,
    name: (JsonObject) -> String,
    status: (JsonObject) -> String,
) {
    item { Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp)) }
    items(rows) { row ->
        Text(name(row))
        Text(status(row), color = TextSub)
    }
}

// The branch trade pieces' call form of BranchTradesScreen's readers.
@JvmName("branchIdOf") internal fun branchId(obj: JsonObject, key: String): Long = obj.branchId(key)
@JvmName("branchFlagOf") internal fun branchFlag(obj: JsonObject, key: String): Boolean = obj.branchFlag(key)
