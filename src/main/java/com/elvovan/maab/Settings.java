/*
 * Declares a public class with no fields or methods.
 */
package com.elvovan.maab;

public class Settings {

}
