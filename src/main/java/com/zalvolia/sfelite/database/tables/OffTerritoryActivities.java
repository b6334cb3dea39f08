/*
 * Describes the off-territory activity table, one constant per column with SQL type text, a
 * description and a protocol value. The getters return the stored values. getTableQuery passes
 * every constant to TableFactory.generateTable with null for both extra arguments.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum OffTerritoryActivities implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID				("INTEGER PRIMARY KEY", "The unique identifier", null),
	NAME 			("TEXT", "The activity description.", null),
	/**
	 * This flag and IS_PICTURE_REQUIRED are both NOT NULL with no default, so every insert must
	 * supply a value for each; the descriptions use 1 for true and 0 for false.
	 */
	IS_SIGN_REQUIRED	("INTEGER NOT NULL", "Flag if signature is required for the activity 0 - false, 1 - true", null),
	CODE 			("TEXT", "Unique Code for off territories", null),
	IS_PICTURE_REQUIRED ("INTEGER NOT NULL", "Flag if picture is required for the activity 0 - false, 1 - true", null);

	/**
	 * Set from each constant's arguments; protocol is null for all columns here.
	 */
	private String type;
	private String description;
	private String protocol;

	OffTerritoryActivities(String type, String description, String protocol) {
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
		return TableFactory.generateTable(OffTerritoryActivities.values(), null, null);
	}

}
