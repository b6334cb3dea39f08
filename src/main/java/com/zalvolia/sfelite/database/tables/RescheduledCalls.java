/*
 * Describes the rescheduled call table, with one constant per column carrying SQL type text, a
 * description and a protocol value. The getters return those values. getTableQuery passes all
 * constants to TableFactory.generateTable with null for both extra arguments.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum RescheduledCalls implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * CALL_ID_FK has no UNIQUE, unlike MissedCalls, so one call can have several reschedule rows.
	 */
	CALL_ID_FK   ("INT NOT NULL", "The reference call id.", null),
	CYCLE_DAY_ID ("INT NOT NULL", "The reference to the cycle day the call was rescheduled.", null),
	REASON_ID_FK	("INT NOT NULL", "The reference reason id.", null),
	REMARKS  	("TEXT", "The remarks for the reschedule. Null if the reason doesn't require remarks.", null),
	/**
	 * SENT is NOT NULL without a default, so each insert must set it; the description names SENT
	 * and UNSENT as its states.
	 */
	SENT  	("INT NOT NULL", "The flag to determine if the rescheduled call detail has been sent. [SENT,UNSENT]", null);

	/**
	 * Filled by the constructor from the constant arguments; protocol is null for every column.
	 */
	private String type;
	private String description;
	private String protocol;

	RescheduledCalls(String type, String description, String protocol) {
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
		return TableFactory.generateTable(RescheduledCalls.values(), null, null);
	}

}
