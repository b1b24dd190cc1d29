/*
 * Names a session's tenant, branch and user, with a validity check.
 */
package com.telmetix.app.data

import java.util.UUID

data class MobileSessionScope(val tenantId: Long, val branchId: Long, val userId: String) {
    /**
     * The user id must be a non-nil UUID that prints back to the same text, ignoring case.
     */
    fun isValid() = tenantId > 0 && branchId > 0 && runCatching { val uuid = UUID.fromString(userId); uuid.toString().equals(userId, true) && uuid != UUID(0, 0) }.getOrElse { false }
}
