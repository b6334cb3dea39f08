/*
 * Describes the reasons table, one constant per column with SQL type text, a description and a
 * protocol value. The getters return the stored values. getTableQuery passes all constants to
 * TableFactory.generateTable with no extra column arrays.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Reasons implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY", "The unique identifier.", null),
	CODE	("TEXT NOT NULL UNIQUE", "The reason code.", null),
	NAME ("TEXT", "The reason name/description.", null),
	/**
	 * REMARKS_ENABLED has no default, so an omitted value is null rather than 0.
	 */
	REMARKS_ENABLED("INT", "The flag for remarks. [ 1:Yes , 0:No ]", null),
	/**
	 * TYPE_ID_FK and REASON_TYPE_ID are both NOT NULL with no default, so each insert must fill
	 * both.
	 */
	TYPE_ID_FK	("LONG NOT NULL", "The reference key for the Reason type table", null),
	/**
	 * The default of 0 makes an unspecified reason usable for both missed and rescheduled calls;
	 * 1, 2 and 3 narrow it as the description lists.
	 */
	REASON_FLAG ("INT DEFAULT 0", "[0] Reason can be use by both Missed & Rescheduled Call ; [1] Reason will be use by Reschedule/Advance Call only ; [2] Reason will be use by Missed Call only ; [3] Reason will be use by the Activity", null),
	REASON_TYPE_ID	("LONG NOT NULL", "The reference key for the Reason type table", null);


	private String type;
	private String description;
	private String protocol;

	Reasons(String type, String description, String protocol) {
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
		return TableFactory.generateTable(Reasons.values(), null, null);
	}

}
