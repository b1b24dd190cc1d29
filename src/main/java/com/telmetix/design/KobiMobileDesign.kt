/*
 * Supplies the app's Compose building blocks: a typography set built on one font family, three
 * button wrappers that share a 48dp minimum height and a rounded default shape, and a phone input
 * that splits a stored international number into a country-code picker and a local part. The phone
 * field keeps the caller's string as the source of truth. Each edit is compacted and given a code
 * before onNumberChange, and the shown country and local digits are worked out again from that
 * string on every recomposition. validContactPhone uses the same normalization plus a per-country
 * pattern, and the field uses it to flag errors once focus has left. Both look up countries in
 * phoneCountries by the first matching prefix.
 */
package com.telmetix.design

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every style uses the given family; display, headline, title and label styles are SemiBold, while
 * the three body styles keep the default weight.
 */
fun kobiTypography(family: FontFamily) = Typography(
    displayLarge = TextStyle(fontFamily = family, fontSize = 32.sp, fontWeight = FontWeight.SemiBold),
    displayMedium = TextStyle(fontFamily = family, fontSize = 28.sp, fontWeight = FontWeight.SemiBold),
    displaySmall = TextStyle(fontFamily = family, fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
    headlineLarge = TextStyle(fontFamily = family, fontSize = 28.sp, fontWeight = FontWeight.SemiBold),
    headlineMedium = TextStyle(fontFamily = family, fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
    headlineSmall = TextStyle(fontFamily = family, fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontFamily = family, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontFamily = family, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    titleSmall = TextStyle(fontFamily = family, fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(fontFamily = family, fontSize = 16.sp),
    bodyMedium = TextStyle(fontFamily = family, fontSize = 14.sp),
    bodySmall = TextStyle(fontFamily = family, fontSize = 12.sp),
    labelLarge = TextStyle(fontFamily = family, fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
    labelMedium = TextStyle(fontFamily = family, fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
    labelSmall = TextStyle(fontFamily = family, fontSize = 11.sp, fontWeight = FontWeight.SemiBold),
)

/**
 * Passes every argument straight to Button, adding a 48dp minimum height after the caller's
 * modifier chain and defaulting to a 16dp rounded shape.
 */
@Composable
fun KobiButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(16.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit,
) = Button(
    onClick = onClick,
    modifier = modifier.heightIn(min = 48.dp),
    enabled = enabled,
    shape = shape,
    colors = colors,
    elevation = elevation,
    border = border,
    contentPadding = contentPadding,
    interactionSource = interactionSource,
    content = content,
)

/**
 * Same pass-through with outlined defaults: no elevation, and a border from outlinedButtonBorder
 * that follows enabled.
 */
@Composable
fun KobiOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(16.dp),
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = ButtonDefaults.outlinedButtonBorder(enabled),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit,
) = OutlinedButton(
    onClick = onClick,
    modifier = modifier.heightIn(min = 48.dp),
    enabled = enabled,
    shape = shape,
    colors = colors,
    elevation = elevation,
    border = border,
    contentPadding = contentPadding,
    interactionSource = interactionSource,
    content = content,
)

/**
 * Text-style variant with no border or elevation and tighter 12/8dp padding; the 48dp minimum
 * height still applies.
 */
@Composable
fun KobiTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(16.dp),
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit,
) = TextButton(
    onClick = onClick,
    modifier = modifier.heightIn(min = 48.dp),
    enabled = enabled,
    shape = shape,
    colors = colors,
    elevation = elevation,
    border = border,
    contentPadding = contentPadding,
    interactionSource = interactionSource,
    content = content,
)

// Strips spaces, parentheses, dots and dashes from a phone number.
private fun compactPhone(value: String): String = value.filterNot { it in " ().-" }

/**
 * number is the full value held by the caller, e.g. "+905321234567". The field never keeps its own
 * copy, so what it shows always comes from the latest number passed in. With validateOnBlur false,
 * no error is ever shown.
 */
@Composable
fun KobiContactPhoneField(
    label: String,
    number: String,
    onNumberChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    validateOnBlur: Boolean = true,
) {
    // Compaction runs first, then "00" becomes "+", so "0049 151 23456789" is read as
    // "+4915123456789".
    val plain = compactPhone(number)
    val normalized = if (plain.startsWith("00")) "+${plain.drop(2)}" else plain
    // This is saveable, so a chosen country survives recreation while number is still empty; the
    // focus flags use plain remember and start over.
    val selected = rememberSaveable { mutableStateOf("+90") }
    val expanded = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    val touched = remember { mutableStateOf(false) }
    // An error shows only after the field has gained focus once and then lost it, so a half-typed
    // number is not flagged while editing.
    val invalid = validateOnBlur && touched.value && !focused.value && !validContactPhone(number)
    // A code found in the number wins over the remembered choice. The first() fallback needs
    // selected to hold a code from the list, and every assignment to it takes one from there.
    val selectedCountry = phoneCountries.firstOrNull { normalized.startsWith(it.code) }
        ?: phoneCountries.first { it.code == selected.value }
    // Strips the code to get what the box shows: "+905321234567" gives "5321234567". For Türkiye
    // the domestic forms "05321234567" and "905321234567" give the same result; anything else is
    // shown unchanged.
    val localNumber = when {
        normalized.startsWith(selectedCountry.code) -> normalized.removePrefix(selectedCountry.code)
        selectedCountry.code == "+90" && plain.length == 11 && plain.startsWith("0") -> plain.drop(1)
        selectedCountry.code == "+90" && plain.length == 12 && plain.startsWith("90") -> plain.drop(2)
        else -> number
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box {
            KobiTextButton(onClick = { expanded.value = true }, enabled = enabled) {
                Text(selectedCountry.code)
            }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Picking a country re-prefixes the current local digits. With local "5321234567",
                // picking +49 reports "+495321234567", after which the number itself resolves to
                // Germany. An empty number stays empty, and only the remembered choice changes.
                phoneCountries.forEach { country ->
                    DropdownMenuItem(
                        text = {
                            Column {
                                Text(country.name)
                                Text(country.code, style = MaterialTheme.typography.labelSmall)
                            }
                        },
                        onClick = {
                            selected.value = country.code
                            val stripped = compactPhone(localNumber)
                            onNumberChange(
                                when {
                                    stripped.isEmpty() -> ""
                                    // A local part that already starts with the picked code is
                                    // kept as is rather than doubled.
                                    stripped.startsWith(country.code) -> stripped
                                    else -> "${country.code}${stripped.removePrefix("+")}"
                                },
                            )
                            expanded.value = false
                        },
                    )
                }
            }
        }
        OutlinedTextField(
            value = localNumber,
            onValueChange = { value ->
                selected.value = selectedCountry.code
                val stripped = compactPhone(value.take(60))
                onNumberChange(
                    when {
                        // Emptying the box reports "" rather than a bare code, so a cleared field
                        // stays blank and passes validation. selected was set just before, so the
                        // shown country stays the same.
                        stripped.isEmpty() -> ""
                        // Otherwise the current code is added in front unless the text already
                        // starts with it. Typing "532" under +90 reports "+90532", and pasting
                        // "+90532…" is not doubled. Input is cut to 60 characters before
                        // compaction.
                        stripped.startsWith(selectedCountry.code) -> stripped
                        else -> "${selectedCountry.code}$stripped"
                    },
                )
            },
            modifier = modifier
                .weight(1f)
                .onFocusChanged {
                    // touched becomes true on the first focus and is never reset, so every later
                    // blur keeps validating.
                    focused.value = it.isFocused
                    if (it.isFocused) touched.value = true
                },
            enabled = enabled,
            label = { Text(label) },
            placeholder = { Text(selectedCountry.example) },
            supportingText = if (invalid) {
                { Text("Geçerli bir telefon numarası girin.") }
            } else {
                // A null value leaves the supporting slot empty when the number is valid.
                null
            },
            isError = invalid,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
    }
}

/**
 * A blank value counts as valid, so the field is optional. Otherwise the value is turned into
 * +code form, the country is found by prefix, and the remainder after the code must fully match
 * that country's pattern.
 */
fun validContactPhone(value: String): Boolean {
    if (value.isBlank()) return true
    // Numbers without a country code are treated as Turkish.
    val compact = compactPhone(value.trim()).let {
        // Order matters here. The "00" and "+" prefixes are handled first, then the two domestic
        // Turkish forms, and anything else gets "+90", so "5321234567" becomes "+905321234567".
        when {
            it.startsWith("00") -> "+${it.drop(2)}"
            it.startsWith("+") -> it
            it.length == 11 && it.startsWith("0") -> "+90${it.drop(1)}"
            it.length == 12 && it.startsWith("90") -> "+$it"
            else -> "+90$it"
        }
    }
    // A "+" number whose code is not in the list, such as "+61…", returns false here.
    val country = phoneCountries.firstOrNull { compact.startsWith(it.code) } ?: return false
    val rest = compact.removePrefix(country.code)
    // Patterns check only the part after the code. +1 falls to else: three digits, then seven,
    // with the first and fourth digits in 2-9. For example, "0850 123 45 67" leaves "8501234567",
    // which the 8[05]0 branch accepts.
    val pattern = when (country.code) {
        "+90" -> Regex("[2-5][0-9]{9}|8[05]0[0-9]{7}")
        "+49" -> Regex("[1-9][0-9]{4,12}")
        "+44" -> Regex("[1-3578][0-9]{8,9}")
        "+33" -> Regex("[1-9][0-9]{8}")
        "+31" -> Regex("[1-8][0-9]{8}")
        "+32" -> Regex("[1-9][0-9]{7,8}")
        else -> Regex("[2-9][0-9]{2}[2-9][0-9]{6}")
    }
    // matches requires the whole remainder to fit, so extra digits or leftover characters such as
    // letters make the result false.
    return pattern.matches(rest)
}

/**
 * List order is the search order for prefix matches in both functions. code drives the prefix
 * logic, name appears in the menu and example is the placeholder.
 */
private val phoneCountries = listOf(
    PhoneCountry("+90", "Türkiye", "532 123 45 67"),
    PhoneCountry("+49", "Almanya", "151 23456789"),
    PhoneCountry("+44", "Birleşik Krallık", "7911 123456"),
    PhoneCountry("+33", "Fransa", "612 345 678"),
    PhoneCountry("+31", "Hollanda", "612 345 678"),
    PhoneCountry("+32", "Belçika", "470 123 456"),
    PhoneCountry("+1", "ABD / Kanada", "202 555 0123"),
)
