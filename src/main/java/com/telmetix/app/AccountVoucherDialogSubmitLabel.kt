/*
 * Picks the voucher dialog submit label from the saving, pending and existing-voucher states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import kotlin.Pair

/**
 * Saving wins over a pending retry, and only after both does a missing voucher pick the create
 * label.
 */
@Composable private fun RowScope.AccountVoucherDialogSubmitLabel(existing: JsonObject?, saving: MutableState<Boolean>, pending: MutableState<Pair<String, Map<String, Any?>>?>) { Text(when { saving.value -> "Kaydediliyor…"; pending.value != null -> "Aynı isteği tekrar dene"; existing == null -> "Dekontu kaydet"; else -> "Düzeltmeyi kaydet" }) }
