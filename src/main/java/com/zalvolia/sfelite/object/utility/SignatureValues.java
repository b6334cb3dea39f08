/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.zalvolia.sfelite.object.utility;

public class SignatureValues {
}
