/*
 * Describes the institution table as an enum whose constants are its columns, each carrying SQL
 * type text, a description and a protocol value. The constructor stores the three arguments, and
 * the DatabaseTable getters return them as given. getTableQuery hands all constants to
 * TableFactory.generateTable with null for both extra arguments. values() yields constants in
 * declaration order, so moving a constant changes the column order that reaches generateTable.
 */
package com.zalvolia.sfelite.database.tables;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;

public enum Institutions implements DatabaseTable {

	//Column  	"TYPE", DESCRIPTION,  PROTOCOL
	INST_ID 			("INTEGER PRIMARY KEY", "The auto-increment ID of the institution from the host", null ),
	INST_CODE 			("TEXT NOT NULL", "The code of the institution", null),
	INST_NAME 			("TEXT", "The name of the institution", null ),
	INST_LOCATION 		("TEXT", "The location of the institution", null ),
	/**
	 * Numeric columns from here on carry DEFAULT 0, so a row inserted without them stores 0 rather
	 * than null. This includes the lead time, payment term, bill-to, ship-to, generic flag and
	 * coordinates.
	 */
	DELIVERY_LEAD_TIME  ("INTEGER DEFAULT 0", "Number of leading days from the creation date of Sales Order", null),
	PAYMENT_TERMS_ID 	("INTEGER DEFAULT 0", "Default payment term when creating Sales Order", null ),
	CONTACT_PERSON 		("TEXT", "Person to appear on Customer transaction module", null),
	PRICE_GROUP_CODE    ("TEXT", "", null),
	BILL_TO_ID_FK  		("INTEGER DEFAULT 0", "Default billing person when creating Sales Order", null ),
	SHIP_TO_ID_FK 		("INTEGER DEFAULT 0", "Default shipping address when creating Sales Order", null ),
	GENERIC 			("INTEGER DEFAULT 0", "The flag to determine if the institution is generic which is used KPI computation", null ),
	LONGITUDE 			("INTEGER DEFAULT 0", "The longitude location of the institution", null ),
	LATITUDE 			("INTEGER DEFAULT 0", "The latitude location of hte institution", null ),
	/**
	 * EDITED is a 1/0 flag that starts at 0 when an insert leaves it out.
	 */
	EDITED 			    ("INT DEFAULT 0", "Indicated if institution has been edited. [1:YES 0:NO]", null ),
	/**
	 * INSTITUTION_TYPE_ID_FK has no default and no NOT NULL, so an insert that omits it stores
	 * null, unlike the zero-defaulted columns above.
	 */
	INSTITUTION_TYPE_ID_FK ("INTEGER", "Reference id for the table institution types", null );

	/**
	 * Set once per constant by the constructor; protocol is null for every column in this enum.
	 */
	private String type;
	private String description;
	private String protocol;

	Institutions(String type, String description, String protocol) {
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
		return TableFactory.generateTable(Institutions.values(), null, null);
	}

}
