/*
 * Describes the modules table, with one constant per column holding SQL type text, a description
 * and a protocol value. The getters return those stored values. getTableQuery passes all constants
 * to TableFactory.generateTable with no extra column arrays.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Modules implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	ID			("INTEGER PRIMARY KEY", "The unique identifier.", null),
	/**
	 * The UNIQUE constraint on CODE means two modules cannot share a code.
	 */
	CODE 		("TEXT NOT NULL UNIQUE", "The module code.", null),
	NAME 		("TEXT NOT NULL", "The module name/description.", null),
	/**
	 * PRIORITY defaults to 0 and ACTIVE to 1, so a module inserted without them is stored with
	 * priority 0 and as active.
	 */
	PRIORITY	("INT DEFAULT 0", "The priority order of the module in the list.", null),
	ACTIVE		("INT DEFAULT 1", "The flag to determine if the module is active.", null);

	private String type;
	private String description;
	private String protocol;

	Modules(String type, String description, String protocol) {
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
		return TableFactory.generateTable(Modules.values(), null, null);
	}

}
