package com.telmetix.app

import com.telmetix.app.data.ApiProvider

// When the notifications of a server were last read: the bell counts only newer ones.

internal fun loadLastReadUtc(origin: String): String? = ApiProvider.preferences("notification-reads")?.getString(origin, null)

internal fun saveLastReadUtc(origin: String, readAtUtc: String) {
    ApiProvider.preferences("notification-reads")?.edit()?.putString(origin, readAtUtc)?.apply()
}

/** A service ticket status's name, as ServiceStatusBadge shows it. */
internal fun serviceStatusName(status: Int): String = when (status) {
    2 -> "Atandı"
    3 -> "İşlemde"
    4 -> "Tamamlandı"
    5 -> "İptal"
    else -> "Açık"
}
