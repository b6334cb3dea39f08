/*
 * Contract for objects that can render themselves as a string.
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

public interface Serializable {
	
	 String serialize();
}
