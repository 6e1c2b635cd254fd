/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.ixnezo.clib;

public class IaBathHeaterAupu {
}
