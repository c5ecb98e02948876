/*
 * Declares an empty class with no members and no supertype.
 */
package com.bratetix.iuandroid.star258;

public class CheckinActivity {
}
