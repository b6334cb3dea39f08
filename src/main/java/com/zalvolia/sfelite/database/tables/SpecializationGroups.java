/*
 * Describes the specialization group table with id, code and name columns, each carrying SQL type
 * text, a description and a protocol value. getTableQuery passes all constants to
 * TableFactory.generateTable, along with the code column name.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum SpecializationGroups implements DatabaseTable {

	ID("INTEGER PRIMARY KEY", "The auto-increment id of the specialization group from the host", null),
	/**
	 * CODE and NAME are both NOT NULL, so every group row must have both.
	 */
	CODE("TEXT NOT NULL", "The code of the specialization group.", null),
	NAME("TEXT NOT NULL", "The name of the specialization group.", null);

	private String type;
	private String description;
	private String protocol;

	SpecializationGroups(String type, String description, String protocol) {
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
		// Without a toString() override, the array holds the single name CODE.
		return TableFactory.generateTable(SpecializationGroups.values(), null, new String[]{CODE.toString()});
	}

}
