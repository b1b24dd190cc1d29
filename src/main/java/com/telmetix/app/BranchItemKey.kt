/*
 * Builds the lazy-list key for a branch row by putting "branch-" in front of its branchId.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object BranchItemKey : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "branch-${it.sId("branchId")}"
}
