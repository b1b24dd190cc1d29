/*
 * Names the app's screens as constants of one enum, roughly grouped by line: general and account,
 * service, administration, session and catalog, stock, cash, accounts and reports, orders,
 * customers and suppliers, then sales and purchase documents.
 */
package com.telmetix.app

/**
 * Reordering or inserting entries changes each entry's ordinal and its position in entries.
 */
enum class Screen {
  SocialPosts, AllModules, Promotions, LoyaltyPrograms, SalesContracts, Help, AccountDeletion, ChangePassword,
  ServiceVisits, ServiceLocations, SalesFieldActivity, ServiceActivity, ServiceLocation, ServiceSettings, ServiceRequests, ServiceAssets,
  ServiceTickets, ServiceTicketManagement, MarketSettings, BranchManagement, BranchTradeApprovals, UserManagement, RoleManagement,
  /**
   * Twenty-three constants come before CustomerWebOrder, so SessionLoading has ordinal 24 and
   * Login 25.
   */
  CustomerWebOrder, SessionLoading, Login, Home, Announcements, Products, ProductForm, ProductDefinitions, Units, UnitForm, PriceLists, PriceListForm,
  CatalogDetail, Stock, StockTransfers, Warehouses, WarehouseForm, Cash, CashClosing, Payments, SupplierPayments, CustomerAccounts, SupplierAccounts, SalesReport, StockReport,
  MarketReport, AgingReport, ProfitabilityReport, ProductFlowReport, PersonnelPaymentsReport, Personnel, MarketOrders, MarketOrderDetail, Customers,
  CustomerDefinitions, Suppliers, SupplierDefinitions, CustomerDetail, SupplierDetail,
  CustomerForm, SupplierForm,
  /**
   * DocumentForm is the last constant, so its ordinal is entries.size minus one.
   */
  SalesOrders, SalesDeliveries, Collections, SalesInvoices, SalesReturns, SalesReturnCreateChoice, SalesReturnInvoiceForm, PurchaseInvoices, PurchaseReturns, DocumentDetail, DocumentForm
}
