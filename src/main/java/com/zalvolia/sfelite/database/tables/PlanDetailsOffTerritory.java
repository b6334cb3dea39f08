/*
 * Describes the off-territory plan detail table, which links a plan and cycle day to an
 * off-territory activity. Each constant is a column carrying SQL type text, a description and a
 * protocol value. getTableQuery passes all constants to TableFactory.generateTable, along with the
 * cycle day and activity column names.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum PlanDetailsOffTerritory implements DatabaseTable {

	//  Column     "TYPE", DESCRIPTION , PROTOCOL
	PLAN_DETAIL_ID	("INTEGER PRIMARY KEY AUTOINCREMENT", "The unique identifier.", null),
	PLAN_ID_FK  ("TEXT NOT NULL", "The reference plan id.", null),
	CYCLE_DAY_ID_FK("INT NOT NULL", "The reference cycle day id.", null),
	OFF_TERRITORY_ACT_ID_FK ("INTEGER NOT NULL", "The off territory activity id.", null);

	private String type;
	private String description;
	private String protocol;

	PlanDetailsOffTerritory(String type, String description, String protocol) {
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
		// This uses name() where sibling tables call toString(). Neither is overridden, so both
		// give the constant name, here CYCLE_DAY_ID_FK and OFF_TERRITORY_ACT_ID_FK.
		return TableFactory.generateTable(PlanDetailsOffTerritory.values(), null, new String[]{CYCLE_DAY_ID_FK.name(), OFF_TERRITORY_ACT_ID_FK.name()});
	}

}
