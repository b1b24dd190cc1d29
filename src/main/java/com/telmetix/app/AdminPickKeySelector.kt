/*
 * Maps an admin pick to its key, returned as an untyped identity value.
 */
package com.telmetix.app

import com.telmetix.app.data.AdminPick

internal object AdminPickKeySelector : (AdminPick) -> Any {

    override fun invoke(
        pick: AdminPick,
    ): Any {
        return pick.key
    }
}
