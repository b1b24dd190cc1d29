/*
 * Stateless Boolean callback that ignores its value, usable wherever a panel listener is required.
 */
package com.telmetix.app

object FieldDayPanelCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
