/*
 * Describes the key-value settings table, with constants for id, code and value, each carrying SQL
 * type text, a description and a protocol value. getTableQuery passes all three to
 * TableFactory.generateTable with null for both extra arguments.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Settings implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY", "The unique identifier", null),
	/**
	 * UNIQUE on CODE allows one row per setting code, and VALUE is NOT NULL, so a stored setting
	 * always has a value.
	 */
	CODE	("TEXT NOT NULL UNIQUE", "The setting code.", null),
	VALUE ("TEXT NOT NULL","The value for the specified setting.", null);

	private String type;
	private String description;
	private String protocol;

	Settings(String type, String description, String protocol) {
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
		return TableFactory.generateTable(Settings.values(), null, null);
	}

}
