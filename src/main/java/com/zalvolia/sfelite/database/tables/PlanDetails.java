/*
 * Describes the plan detail table, which ties a plan and a cycle day to an institution-doctor
 * mapping, one constant per column. Each constant holds SQL type text, a description and a
 * protocol value, and the getters return them. getTableQuery passes all constants to
 * TableFactory.generateTable, together with the cycle day and mapping column names.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum PlanDetails implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	PLAN_DETAIL_ID	("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	/**
	 * All three reference columns are NOT NULL, so every detail row must name a plan, a day and a
	 * mapping.
	 */
	PLAN_ID_FK  ("TEXT NOT NULL", "The reference plan id.", null),
	CYCLE_DAY_ID_FK("INT NOT NULL", "The reference cycle day id.", null),
	INST_DOC_ID_FK	("INTEGER NOT NULL", "The institution doctor mapping id.", null);

	private String type;
	private String description;
	private String protocol;

	PlanDetails(String type, String description, String protocol) {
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
		// With no toString() override, the array holds the names CYCLE_DAY_ID_FK and
		// INST_DOC_ID_FK, in that order.
		return TableFactory.generateTable(PlanDetails.values(), null, new String[]{CYCLE_DAY_ID_FK.toString(), INST_DOC_ID_FK.toString()});
	}

}
