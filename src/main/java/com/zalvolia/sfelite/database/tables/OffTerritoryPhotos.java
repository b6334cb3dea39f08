/*
 * Describes the table of photos taken on off-territory calls, one constant per column with SQL
 * type text, a description and a protocol value. The getters return the stored values.
 * getTableQuery passes all constants to TableFactory.generateTable with null for both extra
 * arguments.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum OffTerritoryPhotos implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID				("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * This column has no UNIQUE constraint, unlike OffTerritorySignatures, so several photos may
	 * reference one call. An insert without a call id stores the default '0'.
	 */
	OFF_TERRITORY_CALL_ID_FK  	("INT DEFAULT '0'", "The reference call id.", null),
	PATH 			("TEXT", "The path/location of the photo in the file system.", null),
	/**
	 * STATUS_ID_FK has no NOT NULL, so a photo row can exist with a null status.
	 */
	STATUS_ID_FK	("INTEGER", "The reference status id [SENT,UNSENT].", null);

	private String type;
	private String description;
	private String protocol;

	OffTerritoryPhotos(String type, String description, String protocol) {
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

	/***
	 * Get query to create the table
	 * @return The query to be used to create the specific table.
	 */
	@Override
	public String getTableQuery()
	{
		return TableFactory.generateTable(OffTerritoryPhotos.values(), null, null);
	}

}
