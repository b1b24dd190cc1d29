/*
 * Normalizes typed phone numbers to plus-prefixed international form, throwing
 * IllegalArgumentException otherwise.
 */
package com.telmetix.app.data

object CustomerContactPhone {
    fun normalize(raw: String): String {
        // Keeps digits and +, ignores brackets, dashes, dots and whitespace, and rejects anything
        // else; a leading 00 becomes +.
        val compact = buildString {
            raw.forEach { char ->
                when {
                    char in '0'..'9' || char == '+' -> append(char)
                    char == '(' || char == ')' || char == '-' || char == '.' || char == ' ' || char.isWhitespace() -> Unit
                    else -> throw IllegalArgumentException("Telefon numarası geçersiz.")
                }
            }
        }.let { value -> if (value.startsWith("00")) "+${value.drop(2)}" else value }
        val normalized = when {
            compact.startsWith('+') -> compact
            // Ten bare digits like 5321234567 become +905321234567; eleven-digit numbers starting
            // with 0 drop that 0 first.
            compact.length == 10 -> "+90$compact"
            compact.length == 11 && compact.startsWith('0') -> "+90${compact.drop(1)}"
            else -> "+$compact"
        }
        // Accepts 8 to 15 digits after the plus, the first one nonzero.
        require(Regex("^\\+[1-9][0-9]{7,14}$").matches(normalized)) {
            "Ülke koduyla geçerli bir telefon numarası gerekli."
        }
        return normalized
    }
}
