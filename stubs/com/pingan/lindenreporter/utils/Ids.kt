// Stand-in for the linden reporter's id helper: a random id of the given length (letters and digits).
package com.pingan.lindenreporter.utils

import java.security.SecureRandom

private val random = SecureRandom()
private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

fun generateRandomId(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
