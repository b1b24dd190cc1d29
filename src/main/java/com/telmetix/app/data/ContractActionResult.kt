package com.telmetix.app.data

/** The server's notice after a contract status action. */
data class ContractActionResult(val message: String)
