/*
 * Defines the shared look of the cashier screens: the touch height, the money format, and three
 * building blocks (a button, a section card and a label–value row) that the dialogs and lists
 * reuse.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.math.BigDecimal

/** Height of the cashier's touch controls; square icon buttons use it as their size. */
val CashierControlHeight = 56.dp

/** A cashier amount in Turkish format with the lira sign's code, e.g. "1.234,50 TL". */
fun cashierMoney(value: BigDecimal): String = money(value, "TL")

/**
 * The cashier's button: filled teal when primary or selected, outlined when secondary, else filled.
 */
@Composable
fun CashierButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    primary: Boolean = false,
    secondary: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // One 12 dp rounded shape serves both the outlined and the filled form.
    val shape = RoundedCornerShape(12.dp)
    // Selected overrides secondary, so a selected secondary button is drawn filled in teal; a
    // primary button is also teal, and any other button takes the default colours. heightIn sets
    // only a minimum, so a button may grow taller than CashierControlHeight but never shorter.
    if (secondary && !selected) KobiOutlinedButton(onClick, modifier.heightIn(CashierControlHeight), enabled, shape, content = content)
    else KobiButton(
        onClick,
        modifier.heightIn(CashierControlHeight),
        enabled,
        shape,
        if (primary || selected) ButtonDefaults.buttonColors(containerColor = Teal) else ButtonDefaults.buttonColors(),
        content = content,
    )
}

@Composable
fun CashierSectionCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        // 16 dp of padding inside the card and 8 dp between its children.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

@Composable
fun CashierValueRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}
