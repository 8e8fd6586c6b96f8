package com.elvovan.maab.util

/**
 * This class defines all regexs for predefined rules
 */
object Regex {

    //To validate entry of only alphanumeric values
    val alphaNumeric = "^[a-zA-Z0-9]*$".toRegex()
    //To validate entry of only alphabeitc  values
    val alphabetic = "^[a-zA-Z]*$".toRegex()
    //To validate entry of only integer type values
    val numeric = "^[-+]?[0-9]+$".toRegex()
    //To validate entry of only numeric decimal type values
    val numericDecimal = "^-?[0-9]\\d*(\\.\\d+)?$".toRegex()
    //To detect special chars (anything other than letters and digits)
    val specChar = "[^a-zA-Z0-9]+".toRegex()
    /**
     * regex to check whether there is only digit
     */
    val onlyDigit = "\\d+".toRegex()
}
