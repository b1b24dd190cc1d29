package com.telmetix.app

import com.telmetix.app.data.LoyaltyCustomer

// Item key for customer list entries.
internal object CustomerIdSelector :
    Function1<LoyaltyCustomer, Any> by LoyaltyCustomer::id
