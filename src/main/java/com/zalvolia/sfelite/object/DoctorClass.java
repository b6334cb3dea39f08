/*
 * Describes a doctor class by id, code, name and maximum visit count, and also keeps a per-week
 * visit limit and a validity flag. getLabel() and toString() both show the name with the visit
 * count, so name A with maxVisit 4 gives "A (4X)". serialize() writes only id^code^name^maxVisit,
 * so maxVisitPerWeek and classValid are not included.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.object.utility.CheckListViewItem;

public class DoctorClass extends CheckListViewItem implements Serializable {
	private long id;
	private String code;
	private String name;
	private int maxVisit;
	private int maxVisitPerWeek;
	private boolean classValid;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMaxVisit() {
		return maxVisit;
	}
	public void setMaxVisit(int maxVisit) {
		this.maxVisit = maxVisit;
	}
	
	public boolean isClassValid() {
		return classValid;
	}
	public void setClassValid(boolean classValid) {
		this.classValid = classValid;
	}
	
	@Override
	public String getLabel() {
		return this.name +" ("+this.maxVisit +"X)";
	}
	
	@Override
	public String toString() {
		return this.name +" ("+this.maxVisit +"X)";
	}
	
	/**
	 * Only the count part of the label, for example 4X.
	 */
	public String getMaxVisitLabel() {
		return this.maxVisit +"X" ;
	}
	@Override
	public String serialize() {
		return id +"^"+code +"^"+name +"^"+ maxVisit;
	}
	public int getMaxVisitPerWeek() {
		return maxVisitPerWeek;
	}
	public void setMaxVisitPerWeek(int maxVisitPerWeek) {
		this.maxVisitPerWeek = maxVisitPerWeek;
	}

}
