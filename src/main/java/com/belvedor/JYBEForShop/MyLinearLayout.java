/*
 * Declares an empty class with no fields or methods.
 */
package com.belvedor.JYBEForShop;

public class MyLinearLayout {
}
