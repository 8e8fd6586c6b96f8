package com.elvovan.maab.util

/**
 * The text itself, or "" for null, so messages such as a missing exception text can be shown or
 * logged as they are.
 */
fun String?.getToString(): String = this ?: ""

/**
 * A Long as its decimal text, e.g. a millisecond timestamp used as an id. Its JVM signature
 * getToString(long) differs from the String form above.
 */
fun getToString(value: Long): String = value.toString()

/**
 * The number in the text, e.g. "15" gives 15; text that is not a whole number gives 0.
 */
fun String.getToInt(): Int = trim().toIntOrNull() ?: 0

fun Int.getToLong(): Long = toLong()

/**
 * True when index is a valid position of the list; -1 (not found) and positions past the end give
 * false.
 */
fun <T> List<T>.has(index: Int): Boolean = index in indices
