/*
 * String-valued request contract whose keys are indexed, so a sender can walk keys and values by
 * position from 0 to countItems minus one. It also has an id and a settable owner.
 */
package com.zalvolia.sfelite.host.utilities.interfaces.old;

public interface RequestData {
	public int countItems();
	public void setHostURL(String URL);
	public String getHostURL();
	public void setOwner(RequestDataOwner owner);
	public String getId();
	public RequestDataOwner getOwner();
	public String getKeyAt(int index);
	public String getValueAt(int index);
	public void setValue(String key, String value);
	public String getValue(String key);
	public void setId(String id);
}
