/*
 * Describes the call signature table, with one constant per column carrying SQL type text, a
 * description and a protocol value. The getters return those values. getTableQuery passes all
 * constants to TableFactory.generateTable with no extra column arrays.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Signatures implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID				("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * UNIQUE restricts each call to one signature row, and inserting a second for the same call id
	 * violates the constraint.
	 */
	CALL_ID_FK  	("INT NOT NULL UNIQUE", "The reference call id.", null),
	PATH 			("TEXT", "The path/location of the signature in the file system.", null),
	STATUS_ID_FK	("INTEGER", "The reference status id [SENT,UNSENT].", null);

	private String type;
	private String description;
	private String protocol;

	Signatures(String type, String description, String protocol) {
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
		return TableFactory.generateTable(Signatures.values(), null, null);
	}

}
