/*
 * Three calendar edit actions, each carrying its display label.
 */
package com.telmetix.app

internal enum class CalendarEdit(val label: String) {
    Plan("Yeniden planla"), Correct("Fişi düzelt"), Cancel("Planı iptal et")
}
