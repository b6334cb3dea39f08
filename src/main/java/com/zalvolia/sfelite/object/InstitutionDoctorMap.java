/*
 * Links one doctor to one institution and records the doctor's class there, best time to call,
 * room number, products, stage and a new class id. Callers fill it through setters and send it
 * with serialize(). productsRawString is kept apart from the products list, and only the list is
 * serialized. Best time to call, the raw product string and the class's maximum visit count are
 * never written out.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.utilities.ArrayUtility;

import java.util.ArrayList;

public class InstitutionDoctorMap implements Serializable{
	private long id;
	private long institutionId;
	private long doctorId;
	private long doctorClassId;
	private String bestTimeToCall;
	private String roomNumber;
	private ArrayList<String> products;
	private long stageId;
	private long newDoctorClassId;
	
	private int doctorClassMaxVisit;
	private String productsRawString;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
	public long getInstitutionId() {
		return institutionId;
	}
	public void setInstitutionId(long institutionId) {
		this.institutionId = institutionId;
	}
	public long getDoctorClassId() {
		return doctorClassId;
	}
	public void setDoctorClassId(long doctorClassId) {
		this.doctorClassId = doctorClassId;
	}
	public String getBestTimeToCall() {
		return bestTimeToCall;
	}
	public void setBestTimeToCall(String bestTimeToCall) {
		this.bestTimeToCall = bestTimeToCall;
	}
	public String getRoomNumber() {
		return roomNumber;
	}
	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}
	/**
	 * When no list was set, each call returns a new empty list, so items added to that list are
	 * lost. Use setProducts to keep them.
	 */
	public ArrayList<String> getProducts() {
		if (products != null) {
			return products;
		}
		return new ArrayList<String>();
	}
	
	public void setProducts(ArrayList<String> products) {
		this.products = products;
	}
	public long getStageId() {
		return stageId;
	}
	public void setStageId(long stageId) {
		this.stageId = stageId;
	}
	
	public long getNewDoctorClassId() {
		return newDoctorClassId;
	}
	
	public void setNewDoctorClassId(long newDoctorClassId) {
		this.newDoctorClassId = newDoctorClassId;
	}
	
	public String getProductsRawString() {
		return productsRawString;
	}
	
	public void setProductsRawString(String productsRawString) {
		this.productsRawString = productsRawString;
	}
	/**
	 * Eight fields, each followed by '^', so the record ends with a trailing caret. A null room,
	 * or a null or empty product list, leaves an empty field. The list itself is joined through
	 * ArrayUtility.listToCsv.
	 */
	@Override
	public String serialize() {
		return this.id+"^"+this.institutionId+"^"+this.doctorId+"^"
				+this.doctorClassId+"^"
				+(this.roomNumber != null ? this.roomNumber : "")+"^"
				+((this.products != null && this.products.size() != 0)  ? ArrayUtility.listToCsv(this.products, null) : "")+"^"
				+this.stageId+"^"
				+this.newDoctorClassId+"^";
	}
	
	public int getDoctorClassMaxVisit() {
		return doctorClassMaxVisit;
	}
	
	public void setDoctorClassMaxVisit(int doctorClassMaxVisit) {
		this.doctorClassMaxVisit = doctorClassMaxVisit;
	}
}
