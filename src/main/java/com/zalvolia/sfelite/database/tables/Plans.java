/*
 * Describes the plans table, with one constant per column carrying SQL type text, a description
 * and a protocol value. The getters return those values. getTableQuery passes all constants to
 * TableFactory.generateTable, together with the cycle set and cycle number column names.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Plans implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	CYCLE_SET_ID_FK  ("INTEGER NOT NULL", "The reference cycle set id.", null),
	CYCLE_NUMBER ("INT NOT NULL", "The cycle number.", null),
	/**
	 * The status and its date are NOT NULL with no default, so an insert or status change must
	 * write both. The description lists EDITED, SUBMITTED, APPROVED and DISAPPROVED as statuses.
	 */
	STATUS_ID_FK("INT NOT NULL", "The reference status id [EDITED,SUBMITTED,APPROVED,DISAPPROVED].", null),
	STATUS_DATE ("DATETIME NOT NULL", "The date time with regards to status change.", null);

	/**
	 * Set from each constant's arguments; all constants pass null as protocol.
	 */
	private String type;
	private String description;
	private String protocol;

	Plans(String type, String description, String protocol) {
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
		// Without a toString() override, the array is the names CYCLE_SET_ID_FK and CYCLE_NUMBER,
		// in that order.
		return TableFactory.generateTable(Plans.values(), null, new String[]{CYCLE_SET_ID_FK.toString(), CYCLE_NUMBER.toString()});
	}

}
