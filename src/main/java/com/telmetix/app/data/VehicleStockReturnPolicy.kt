package com.telmetix.app.data

/** Açık değilse ve kapanış sonu teyit edilen sona eşit, hazırlanan sona eşit değilse iade izinlidir. */
object VehicleStockReturnPolicy {
    /**
     * Null closedEnd or confirmedEnd denies; a null preparedEnd never blocks alone.
     */
    fun allowed(
        open: Boolean,
        closedEnd: String?,
        confirmedEnd: String?,
        preparedEnd: String?,
    ): Boolean =
        !open && closedEnd != null && closedEnd == confirmedEnd && closedEnd != preparedEnd
}
