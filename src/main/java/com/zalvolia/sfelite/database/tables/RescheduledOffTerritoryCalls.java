/*
 * Describes the table of rescheduled off-territory calls, with one constant per column holding SQL
 * type text, a description and a protocol value. The getters return those values. getTableQuery
 * passes all constants to TableFactory.generateTable with no extra column arrays.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum RescheduledOffTerritoryCalls implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * This reference has no UNIQUE, so an off-territory call may be rescheduled more than once.
	 */
	OFF_TERRITORY_CALL_ID_FK ("INTEGER NOT NULL", "The reference off territory call id.", null),
	/**
	 * This column is named CYCLE_DAY_ID_FK, while the matching column in RescheduledCalls is
	 * CYCLE_DAY_ID, so code shared between the two tables must use each table's own name.
	 */
	CYCLE_DAY_ID_FK ("INT NOT NULL", "The reference to the cycle day the call was rescheduled.", null),
	REASON_ID_FK	("INT NOT NULL", "The reference reason id.", null),
	REMARKS  	("TEXT", "The remarks for the reschedule. Null if the reason doesn't require remarks.", null),
	/**
	 * SENT is NOT NULL with no default, so every insert must supply it.
	 */
	SENT  	("INT NOT NULL", "The flag to determine if the rescheduled call detail has been sent. [SENT,UNSENT]", null);

	private String type;
	private String description;
	private String protocol;

	RescheduledOffTerritoryCalls(String type, String description, String protocol) {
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
		return TableFactory.generateTable(RescheduledOffTerritoryCalls.values(), null, null);
	}

}
