/*
 * Maps a section to a lazy sequence over its fields, so callers can chain per-field operations.
 */
package com.telmetix.app

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.CommercialSection

private object SectionFieldSequence : (CommercialSection) -> Sequence<CommercialField> {
  override
  fun invoke(
    p1: CommercialSection,
  ): Sequence<CommercialField> = p1.fields.asSequence()
}
