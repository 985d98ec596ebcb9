/*
 * Declares an empty utility class with no fields or methods.
 */
package com.sl.project.midas.utils;

public class EncodingUtils {
}
