package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Accessors of the service ticket list's state (ServiceTicketsScreen), read and written by its items.
internal fun deletedValue(state: MutableState<Boolean>): Boolean = state.value
internal fun setDeleted(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun assetQueryValue(state: MutableState<String>): String = state.value
internal fun setAssetQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun createdDateValue(state: MutableState<String>): String = state.value
internal fun setCreatedDate(state: MutableState<String>, value: String) { state.value = value }
internal fun serviceDateValue(state: MutableState<String>): String = state.value
internal fun setServiceDate(state: MutableState<String>, value: String) { state.value = value }
internal fun setAppliedQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun setAppliedAssetQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun setAppliedCreatedDate(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun setAppliedServiceDate(state: MutableState<LocalDate?>, value: LocalDate?) { state.value = value }
internal fun loadingValue(state: MutableState<Boolean>): Boolean = state.value

// A ticket's UTC time text in the service zone; blank or unreadable text gives null.
internal fun ticketDate(zone: java.time.ZoneId, text: String): java.time.ZonedDateTime? =
    runCatching { java.time.OffsetDateTime.parse(text).atZoneSameInstant(zone) }.getOrNull()
