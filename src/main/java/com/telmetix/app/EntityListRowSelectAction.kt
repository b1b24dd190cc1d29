/*
 * Binds one row to a select callback, so invoking it selects that row.
 */
package com.telmetix.app

private class EntityListRowSelectAction(private val select: (Any?) -> Unit, private val row: Any?) : Function0<Unit> {
    override fun invoke() {
        select(row)
    }
}
