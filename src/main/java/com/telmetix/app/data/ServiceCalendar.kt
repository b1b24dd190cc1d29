/*
 * Holds the relative path of the service calendar API endpoint.
 */
package com.telmetix.app.data

const val serviceCalendarPath = "api/v1/service/calendar"
