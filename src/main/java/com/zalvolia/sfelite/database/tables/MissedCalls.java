/*
 * Describes the missed-call table, with one constant per column carrying its SQL type text,
 * description and protocol. The getters return what each constant was built with. getTableQuery
 * passes all constants to TableFactory.generateTable with no extra column arrays.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum MissedCalls implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * The UNIQUE constraint allows at most one missed-call row per call, and inserting a second
	 * row for the same call id violates it.
	 */
	CALL_ID_FK 	("INT NOT NULL UNIQUE", "The reference call id.", null),
	REASON_ID_FK 	("INT NOT NULL", "The reference reason id.", null),
	REMARKS		("TEXT", "The remarks for the missed call. Null if the reason doesn't require remarks.", null),
	/**
	 * SENT and STATUS_APPROVED are NOT NULL with no default, so every insert must supply both
	 * flags.
	 */
	SENT		("INT NOT NULL", "The flag to determine if the missed call detail has been sent. [SENT,UNSENT]", null),
	STATUS_APPROVED			("INT NOT NULL", "The flag to determine if the missed call has been approved. [APPROVE,DISAPPROVE]", null);


	/**
	 * Filled from each constant's arguments; every constant here passes null as protocol.
	 */
	private String type;
	private String description;
	private String protocol;

	MissedCalls(String type, String description, String protocol) {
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
		return TableFactory.generateTable(MissedCalls.values(), null, null);
	}

}
