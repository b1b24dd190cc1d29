/*
 * A no-argument click handler that passes the stored normalized query to create.
 */
package com.telmetix.app

internal class SelectionDialogCreateAction(
    private val create: Function1<String, Unit>,
    private val normalizedQuery: String,
) : Function0<Unit> {
    override fun invoke() {
        create(normalizedQuery)
    }
}
