package com.telmetix.app

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.DashboardData

/** The home dashboard's read: a null period lets the server's own default ("Month") decide. */
object DashboardRepository {
    suspend fun load(period: String?): DashboardData =
        if (period == null) ApiProvider.api.dashboard().data else ApiProvider.api.dashboard(period).data
}
