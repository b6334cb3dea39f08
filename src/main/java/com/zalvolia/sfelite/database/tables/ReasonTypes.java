/*
 * Describes the reason type table as two columns, an id and a code, each with SQL type text, a
 * description and a protocol value. getTableQuery passes both constants to
 * TableFactory.generateTable with null for both extra arguments.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum ReasonTypes implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY", "The unique identifier.", null),
	/**
	 * CODE has neither NOT NULL nor UNIQUE, so reason types may share a code or leave it empty.
	 */
	CODE	("TEXT", "The reason name/description.", null);

	private String type;
	private String description;
	private String protocol;

	ReasonTypes(String type, String description, String protocol) {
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
		return TableFactory.generateTable(ReasonTypes.values(), null, null);
	}

}
