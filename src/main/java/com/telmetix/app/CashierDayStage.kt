/*
 * Names the four stages of a cashier day, declared from NeedsData through ReadyToSend.
 */
package com.telmetix.app

enum class CashierDayStage { NeedsData, ReadyToStart, Open, ReadyToSend }
