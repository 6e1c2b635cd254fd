/*
 * Declares an empty class with no fields or methods at all.
 */
package com.ixnezo.clib;

public class CommElecInfo {
}
