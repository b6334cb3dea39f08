package com.zalvolia.sfelite.utilities;

import android.content.Context;

import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

/**
 * Class representing Customer description across the application for label and title texts
 */
public class CustomerDescription {

	/**
	 * Labels live in static fields; the constructor, reached through getInstance, loads them and
	 * sets prefs.
	 */
	private static CustomerDescription instance;

	private static PreferencesManager	prefs;

	private static String	customer;

	public static final int	DOCTOR			= 0;

	public static final int	GENERIC_PERSON	= 1;

	public static final int ESTABLISHMENT = 2;

	private static String	disapproved;

	private static String contactPerson;

	private static String	specialization;

	private static String	groupName;

	private static String	prc;

	private static String	celebration;

	private static int	customerType;

	private static String offTerritory;

	/**
	 * Returns the singleton instance of CustomerDescription
	 */
	public static CustomerDescription getInstance(Context context) {
		// Created once; later calls return the first instance and ignore the given context.
		if (instance == null)
			instance = new CustomerDescription(context);
		return instance;
	}

	/**
	 * Creates an instance of CustomerDescription
	 * 
	 */
	private CustomerDescription(Context context) {
		// prefs is set only here, so the plural getters that read the language need getInstance to
		// have run first.
		prefs = PreferencesManager.getInstance(context);
		this.context = context;
		initializeCustomerDescription();
	}

	/**
	 * Initializes the Customer Description labels from settings
	 * 
	 */
	public static void initializeCustomerDescription() {
		// Each label falls back to its English default when the setting is missing or only
		// whitespace. Calling this again reloads every label.
		String customerDescription = DataLayer.setting.getValue(52L);
		if (customerDescription != null && customerDescription.trim().length() >= 1)
			customer = customerDescription;
		else
			customer = "Doctor";

		String groupDescription = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.GROUP_DESCRIPTION));
		if (groupDescription != null && groupDescription.trim().length() >= 1)
			groupName = groupDescription;
		else
			groupName = "Institution";

		String specializationDescription = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.SPECIALIZATION_DESCRIPTION));
		if (specializationDescription != null && specializationDescription.trim().length() >= 1)
			specialization = specializationDescription;
		else
			specialization = "Specialization";

		String celebrationDescription = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.CELEBRATION_DESCRIPTION));
		if (celebrationDescription != null && celebrationDescription.trim().length() >= 1)
			celebration = celebrationDescription;
		else
			celebration = "Birthday";

		String prcLabel = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.PRC_LABEL));
		if (prcLabel != null && prcLabel.trim().length() >= 1)
			prc = prcLabel;
		else
			prc = "PRC";

		String contactPersonDescription = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.CONTACT_PERSON_DESCRIPTION));
		if (contactPersonDescription != null && contactPersonDescription.trim().length() >= 1)
			contactPerson = contactPersonDescription;
		else
			contactPerson = "Spouse";

		try {
			// A missing or non-numeric setting leaves the type at 0, which is DOCTOR.
			customerType = Integer.valueOf(DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.CUSTOMER_TYPE)));
		}
		catch (Exception e) {
			customerType = 0;
		}

		String offTerritoryLabel = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.OFF_TERRITORY_DESCRIPTION));
		if (offTerritoryLabel != null && offTerritoryLabel.trim().length() >= 1)
			offTerritory = offTerritoryLabel;
		else
			offTerritory = "Activity";

		String disapprovedLabel = DataLayer.setting.getValue(String.valueOf(SettingIdentifiersStrings.DISAPPROVED_DESCRIPTION));
		if (disapprovedLabel != null && disapprovedLabel.trim().length() >= 1)
			disapproved = disapprovedLabel;
		else
			disapproved = "Disapproved";

	}

	/**
	 * Returns dialog title for {@linkplain BirthdayDialog}
	 */
	public static String getBirthdayDialogTitle() {
		// For ESTABLISHMENT the title reads, for example, "DOCTOR BIRTHDAY"; otherwise it reads
		// "BIRTHDAY CELEBRANTS".
		if (customerType != ESTABLISHMENT) {
			return celebration.toUpperCase() + " CELEBRANTS";
		}
		else {
			return customer.toUpperCase() + " " + celebration.toUpperCase();
		}
	}

	/**
	 * Gets the labels of Customer
	 */
	public static String getCustomer() {
		// Loads on demand, so this works before getInstance; the other getters return null until
		// the labels are loaded.
		if (customer == null) {
			String customerDescription = DataLayer.setting.getValue(52L);
			 if (customerDescription != null && customerDescription.trim().length() >= 1)
			 customer = customerDescription;
			 else
			 customer = "Doctor";
		}
		return customer;
	}

	public static String getDisapproved() {
		// Null until the labels are loaded.
		return disapproved;
	}

	/**
	 * Gets the labels of Customer in plural
	 */
	public static String getCustomerPlural() {
		String lang = prefs.getString("SELECTED_LANGUAGE_CODE");
		// Only the exact code "en" gets a plural form.
		if (lang != null && lang.trim().length() > 1 && lang.equals("en")) {
			return pluralize(customer);
		}
		else {
			return getCustomer();
		}
	}

	/**
	 * Gets the labels of Group Name (Example: "Institution" for Doctor application)
	 */
	public static String getGroupName() {
		return groupName;
	}

	/**
	 * Gets the labels of Group Name (Example: "Institution" for Doctor application) in plural form
	 */
	public static String getGroupNamePlural() {
		// Pluralized in every language, unlike the label variants.
		return pluralize(groupName);
	}

	/**
	 * Gets the labels of Group Name for UI labels with (Example: "INSTITUTION:" for Doctor application)
	 */
	public static String getGroupNameLabel() {
		return groupName.toUpperCase() + ":";
	}

	/**
	 * Gets the labels of Group Name for UI labels in plural form, if and only if current language selected is English
	 */
	public static String getGroupNameLabelPlural() {
		String lang = prefs.getString("SELECTED_LANGUAGE_CODE");
		if (lang != null && lang.trim().length() > 1 && lang.equals("en")) {
			// Appends "S:" directly rather than using pluralize, giving for example
			// "INSTITUTIONS:".
			return groupName.toUpperCase() + "S:";
		}
		else {
			return getGroupNameLabel();
		}
	}

	/**
	 * Gets the labels of PRC for UI screens
	 */
	public static String getPrcLabel() {
		return prc.toUpperCase() + ":";
	}

	/**
	 * Gets the labels of Specialization (Example: "Specialization" for Doctor application).
	 */
	public static String getSpecialization() {
		return specialization;
	}

	/**
	 * Gets the labels of Specialization (Example: "SPECIALIZATION:" for Doctor application). This method converts to upper case and appends with an Colon (:)
	 */
	public static String getSpecializationLabel() {
		return specialization.toUpperCase() + ":";
	}

	/**
	 * Gets the labels of Specialization (Example: "SPECIALIZATION:" for Doctor application) in plural form, if and only if current language selected is English. This method converts to upper case and appends with an Colon (:)
	 */
	public static String getSpecializationLabelPlural() {
		String lang = prefs.getString("SELECTED_LANGUAGE_CODE");
		if (lang != null && lang.trim().length() > 1 && lang.equals("en")) {
			return specialization.toUpperCase() + "S:";
		}
		else {
			return getSpecializationLabel();
		}
	}

	/**
	 * Gets the labels of Celebration (Example: "Birthday" for Doctor Application)
	 */
	public static String getCelebration() {
		return celebration;
	}

	/**
	 * Gets the labels of Celebration (Example: "BIRTHDAY:" for Doctor Application). This method converts to upper case and appends with an Colon (:)
	 */
	public static String getCelebrationLabel() {
		return celebration.toUpperCase() + ":";
	}

	/**
	 * Gets the labels of Celebration Count Prefix
	 */
	public static String getCelebrationCountPrefix() {
		return celebration + ": ";
	}

	/**
	 * Gets the labels of Contact Person Description
	 */
	public static String getContactPersonDescriptionLabel() {
		return contactPerson.toUpperCase() + ":";
	}

	/**
	 * Gets the labels of Contact Person Description
	 */
	public static String getContactPersonTitle() {
		return contactPerson;
	}

	/**
	 * Gets the labels of PRC Title
	 */
	public static String getPRCTitle() {
		return prc;
	}

	/**
	 * Returns Customer Type
	 */
	public static int getCustomerType() {
		return customerType;
	}

	/**
	 *
	 * Returns Off Territory Description
	 */
	public static String getOffTerritory() {
		// Never null; a label that is not loaded reads as an empty string.
		return offTerritory != null ? offTerritory : "";
	}

	/**
	 * Returns Off Territory Description in plural form, if and only if current language selected is English
	 */
	public static String getOffTerritoryPlural() {
		String lang = prefs.getString("SELECTED_LANGUAGE_CODE");
		if (lang != null && lang.trim().length() > 1 && lang.equals("en")) {
			return pluralize(offTerritory);
		}
		else {
			return getOffTerritory();
		}
	}

	/**
	 * Pluralizes a word
	 */
	public static String pluralize(String word) {
		// "Birthday" becomes "Birthdays", "Activity" becomes "Activities", "Class" becomes
		// "Classes" and "Doctor" becomes "Doctors". An empty word is returned unchanged, and the
		// suffix is lowercase whatever the word's case.
		if (word.length() > 0) {
			if (word.toLowerCase().endsWith("ay") || word.toLowerCase().endsWith("ey") || word.toLowerCase().endsWith("iy") || word.toLowerCase().endsWith("oy")
					|| word.toLowerCase().endsWith("uy"))
				word = word + "s";
			else if (word.toLowerCase().endsWith("y"))
				word = word.substring(0, word.length() - 1) + "ies";
			else if (word.toLowerCase().endsWith("s"))
				word = word + "es";
			else
				word = word + "s";
		}
		return word;
	}

	private Context	context;
}
