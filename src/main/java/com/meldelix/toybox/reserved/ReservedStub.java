/*
 * Empty public class with no fields, methods or declared constructors.
 */
package com.meldelix.toybox.reserved;

public class ReservedStub {

}
