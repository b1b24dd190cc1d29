/*
 * Each route supplies a path suffix built from its own fields: Trades gives the empty suffix, and
 * the other routes put an id, a flag or a kind into theirs.
 */
package com.telmetix.app

sealed interface BranchTradeRoute {
    val path: String

    data object Trades : BranchTradeRoute {
        override val path = ""
    }

    data object Approvals : BranchTradeRoute {
        override val path = "/approvals"
    }

    data class Trade(val id: Long) : BranchTradeRoute {
        override val path = "/$id"
    }

    data class Order(val purchase: Boolean) : BranchTradeRoute {
        /**
         * For example, Order(true) yields "/form?isPurchase=true".
         */
        override val path = "/form?isPurchase=$purchase"
    }

    data class Approvers(val kind: Int) : BranchTradeRoute {
        override val path = "/approvers?kind=$kind"
    }

    data class Approval(val id: Long) : BranchTradeRoute {
        override val path = "/approvals/$id"
    }
}
