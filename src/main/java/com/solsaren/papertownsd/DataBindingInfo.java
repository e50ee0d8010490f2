/*
 * Declares an empty public class with no fields or methods.
 */
package com.solsaren.papertownsd;

public class DataBindingInfo {
}
