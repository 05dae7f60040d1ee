/*
 * Stand-in for the host IDE's API: the test object type, a type only.
 */
package com.kms.katalon.core.testobject

public class TestObject {
}
