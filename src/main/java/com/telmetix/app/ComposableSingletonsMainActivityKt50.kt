/*
 * Renders a fixed section label, via SectionLabel, as one lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.GeliverShippingHeading()
{
    SectionLabel("GELİVER KARGO BİLGİLERİ")
}
