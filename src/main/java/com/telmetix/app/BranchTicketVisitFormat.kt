package com.telmetix.app

import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.FieldActivityCoordinate

// Texts of a ticket's visit row (BranchTicketVisitsScreen).

/** A ticket or sync status number as its name; an unknown number shows as is. */
fun formatTicketStatus(status: Int): String = when (status) {
    1 -> "Açık"
    2 -> "Atandı"
    3 -> "İşlemde"
    4 -> "Tamamlandı"
    5 -> "İptal"
    else -> status.toString()
}

/** A stay such as "1 sa 5 dk" or "12 dk". */
fun formatBranchTicketDuration(seconds: Long): String {
    val minutes = seconds / 60
    return if (minutes >= 60) "${minutes / 60} sa ${minutes % 60} dk" else "$minutes dk"
}

fun formatBranchLocationCoordinate(coordinate: FieldActivityCoordinate): String =
    "%.5f, %.5f".format(java.util.Locale.ROOT, coordinate.latitude, coordinate.longitude)

/** A visit without an exit may be closed by hand (a development visit), once. */
fun branchCanCompleteManualVisit(visit: BranchTicketVisit): Boolean =
    visit.exitedAt == null && visit.completionSource == null
