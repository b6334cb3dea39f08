/*
 * Describes the table that links doctors to institutions, with one enum constant per column
 * holding its SQL type text, a description and a protocol value. The constructor stores those
 * three arguments, and the DatabaseTable getters return them unchanged. getTableQuery passes every
 * constant, in declaration order, to TableFactory.generateTable, along with the institution and
 * doctor reference column names.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum InstitutionDoctorMaps implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY", "The auto-increment id", null),
	INSTITUTION_ID_FK ("INT NOT NULL", "The reference to the institution.", null),
	DOCTOR_ID_FK("INT NOT NULL", "The reference to the doctor.", null),
	CLASS_ID_FK ("INT NOT NULL", "The reference to the doctor class.", null),
	BEST_TIME_TO_CALL("TEXT", "The best time to call the doctor.", null),
	ROOM_NUMBER ("TEXT", "The room number of the doctor in the institution.", null),
	DEFAULT_PRODUCTS ("TEXT", "The priority products of the doctor. Values are separated by commas(,).", null),
	STAGE_ID_FK ("INT NOT NULL", "The reference to the stage.", null),
	/**
	 * NEW_CLASS_ID_FK is the only reference column here declared without NOT NULL, so a row may
	 * leave it empty while CLASS_ID_FK must always be filled.
	 */
	NEW_CLASS_ID_FK ("INT","The reference to the new doctor class that should be used in MCP module.", null);

	/**
	 * Each constant's arguments fill these fields, and each getter reads them back; every constant
	 * here passes null as protocol.
	 */
	private String type;
	private String description;
	private String protocol;

	InstitutionDoctorMaps(String type, String description, String protocol) {
		this.type = type;
		this.description = description;
		this.protocol = protocol;

	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public String getTableQuery()
	{
		// None of these constants overrides toString(), so the array holds exactly the names
		// INSTITUTION_ID_FK and DOCTOR_ID_FK.
		return TableFactory.generateTable(InstitutionDoctorMaps.values(), null, new String[]{INSTITUTION_ID_FK.toString(), DOCTOR_ID_FK.toString()});
	}

}
