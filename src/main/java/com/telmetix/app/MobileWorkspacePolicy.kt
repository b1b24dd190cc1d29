/*
 * Decides which workspace a mobile user gets from their user type and permission strings, and
 * which menus and actions they may use. The type is compared with fixed literals, so null or
 * unknown types fall through to the default branches.
 */
package com.telmetix.app

object MobileWorkspacePolicy {
    enum class Overview { Service, ServiceUnavailable, Sales, Standard }

    private val salesMenus = setOf(
        "Products", "Stock", "Customers", "CustomerDefinitions", "SalesOrders",
        "SalesDeliveries", "SalesInvoices", "Collections", "SalesReturns",
        "MarketOrders", "PriceLists", "CustomerAccounts", "SalesReport",
        "AgingReport", "ProfitabilityReport", "Help", "Announcements",
        "ChangePassword"
    )

    /**
     * Branch order matters. Holding both service permissions without ViewAll gives Service for any
     * type. A technician with ViewAll still gets Service through the second branch but gets
     * ServiceUnavailable without both permissions. A SalesRepresentative without
     * Sales.Field.ManageOwn gets Standard.
     */
    fun overview(type: String?, permissions: Set<String>): Overview = when {
        permissions.containsAll(setOf("Service.Tickets.View", "Service.Visits.ManageOwn")) &&
                !permissions.contains("Service.Tickets.ViewAll") -> Overview.Service
        type == "ServiceTechnician" ->
            if (permissions.containsAll(setOf("Service.Tickets.View", "Service.Visits.ManageOwn"))) {
                Overview.Service
            } else {
                Overview.ServiceUnavailable
            }
        type == "SalesRepresentative" ->
            if (permissions.contains("Sales.Field.ManageOwn")) Overview.Sales else Overview.Standard
        else -> Overview.Standard
    }

    /**
     * A null type is not in the set, so it yields false.
     */
    fun isFieldWorker(type: String?): Boolean = type in setOf(
        "ServiceTechnician", "SalesRepresentative"
    )
    fun isSales(type: String?): Boolean = type == "SalesRepresentative"

    /**
     * Because && binds tighter than ||, the field-days permission alone grants access for any
     * type, while the sales permission counts only for SalesRepresentative.
     */
    fun canManageDay(type: String?, permissions: Set<String>): Boolean =
        permissions.contains("Service.FieldDays.ManageOwn") ||
                isSales(type) && permissions.contains("Sales.Field.ManageOwn")

    /**
     * The menu whitelist applies only to a SalesRepresentative without web access while sales
     * field mode is on. For example, key "Dashboard" is refused in that case, and every key is
     * allowed otherwise.
     */
    fun allowsMenu(
        type: String?,
        key: String,
        webAccess: Boolean = false,
        salesFieldEnabled: Boolean = true,
    ): Boolean =
        webAccess || !salesFieldEnabled || !isSales(type) || key in salesMenus

    fun canViewSalesContracts(permissions: Set<String>): Boolean =
        permissions.contains("Sales.Contracts.Manage") ||
                permissions.contains("Sales.Contracts.Approve")
}
