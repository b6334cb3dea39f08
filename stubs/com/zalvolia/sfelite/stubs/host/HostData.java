// Part of the host replacement: the master data HostServer serves, read from its data file
// (host-data.txt beside this file says the format).
package com.zalvolia.sfelite.stubs.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Master data of one reading of the data file: the synced tables with the version of each record,
 * and the users and plans the host keeps to itself.
 */
final class HostData {

	/**
	 * A synced table: the codes the app knows it by and its records by key, deleted ones included.
	 */
	static final class Table {
		final String versionCode;
		final String addCode;
		final String deleteCode;
		final Map<String, Row> rows = new LinkedHashMap<String, Row>();

		Table(String versionCode, String addCode, String deleteCode) {
			this.versionCode = versionCode;
			this.addCode = addCode;
			this.deleteCode = deleteCode;
		}

		/**
		 * The newest version of any record, 0 for an empty table.
		 */
		double version() {
			double version = 0;
			for (Row row : rows.values()) {
				version = Math.max(version, row.version);
			}
			return version;
		}

		/**
		 * The fields of each record that is not deleted.
		 */
		List<String[]> live() {
			List<String[]> live = new ArrayList<String[]>();
			for (Row row : rows.values()) {
				if (!row.deleted) {
					live.add(row.fields.split("\\^", -1));
				}
			}
			return live;
		}
	}

	/**
	 * One record: its fields as the app stores them, or only its key when deleted.
	 */
	static final class Row {
		final double version;
		final String key;
		final String fields;
		final boolean deleted;

		Row(double version, String key, String fields, boolean deleted) {
			this.version = version;
			this.key = key;
			this.fields = fields;
			this.deleted = deleted;
		}
	}

	static final String DATE = "yyyy-MM-dd";

	final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final List<String[]> plans = new ArrayList<String[]>();
	final List<String[]> planDetails = new ArrayList<String[]>();
	final List<String[]> planActivities = new ArrayList<String[]>();

	HostData(String text, int port) {
		table("cycleset", "1C01", "1C01A", "1C01D");
		table("cycleday", "1C02", "1C02A", "1C02D");
		table("daytype", "9999", "3J95", "3J94");
		table("manager", "MN01", "MN01A", "MN01D");
		table("districtuser", "MU01", "MU01A", "MU01D");
		table("doctor", "3J02", "3J10", "3J11");
		table("doctorclass", "3J09", "3J24", "3J25");
		table("institution", "3J07", "3J20", "3J21");
		table("instdocmap", "3J31", "3J32", "3J33");
		table("module", "3J60", "3J61", "3J62");
		table("activity", "3J92", "3J92A", "3J92D");
		table("reason", "3J41", "3J42", "3J43");
		table("reasontype", "3J91", "3J91A", "3J91D");
		table("setting", "3J49", "3J50", "3J51");
		table("specialization", "3J03", "3J12", "3J13");
		table("specgroup", "SG01", "SG01A", "SG01D");
		table("dashboard", "DMU1", "DMU1A", "DMU1D");

		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 3);
			String name = parts[0];
			double version = Double.parseDouble(parts[1]);
			String fields = expand(parts[2], port);
			if (name.equals("user")) {
				String[] user = fields.split("\\^", -1);
				users.put(user[0].toLowerCase(Locale.US), user);
			} else if (name.equals("plan")) {
				plans.add(fields.split("\\^", -1));
			} else if (name.equals("plandetail")) {
				planDetails.add(fields.split("\\^", -1));
			} else if (name.equals("planactivity")) {
				planActivities.add(fields.split("\\^", -1));
			} else if (name.equals("cycles")) {
				makeCycleDays(version, fields.split("\\^"));
			} else if (fields.startsWith("del ")) {
				String key = fields.substring(4).trim();
				tables.get(name).rows.put(key, new Row(version, key, null, true));
			} else {
				String key = fields.split("\\^", 2)[0];
				tables.get(name).rows.put(key, new Row(version, key, fields, false));
			}
		}
	}

	private void table(String name, String versionCode, String addCode, String deleteCode) {
		tables.put(name, new Table(versionCode, addCode, deleteCode));
	}

	/**
	 * Cycle days of one set, dated so that today is the given day of the current cycle:
	 * id^set^cycle^day^date^day type^label.
	 */
	private void makeCycleDays(double version, String[] spec) {
		long set = Long.parseLong(spec[0]);
		long firstId = Long.parseLong(spec[1]);
		int cycles = Integer.parseInt(spec[2]);
		int days = Integer.parseInt(spec[3]);
		int current = Integer.parseInt(spec[4]);
		int today = Integer.parseInt(spec[5]);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -((current - 1) * days + today - 1));
		SimpleDateFormat label = new SimpleDateFormat("EEE", Locale.US);
		for (int cycle = 1; cycle <= cycles; cycle++) {
			for (int day = 1; day <= days; day++) {
				int weekday = calendar.get(Calendar.DAY_OF_WEEK);
				int dayType = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 4 : 1;
				String id = String.valueOf(firstId++);
				Date date = calendar.getTime();
				String fields = id + "^" + set + "^" + cycle + "^" + day + "^" + format(date) + "^" + dayType + "^" + label.format(date);
				tables.get("cycleday").rows.put(id, new Row(version, id, fields, false));
				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Replaces ${port}, ${year} and the ${today}, ${today+N}, ${today-N} dates.
	 */
	private static String expand(String fields, int port) {
		fields = fields.replace("${port}", String.valueOf(port)).replace("${year}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		Matcher matcher = Pattern.compile("\\$\\{today([+-]\\d+)?\\}").matcher(fields);
		StringBuffer expanded = new StringBuffer();
		while (matcher.find()) {
			Calendar calendar = Calendar.getInstance();
			if (matcher.group(1) != null) {
				calendar.add(Calendar.DATE, Integer.parseInt(matcher.group(1).replace("+", "")));
			}
			matcher.appendReplacement(expanded, format(calendar.getTime()));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	static String format(Date date) {
		return new SimpleDateFormat(DATE, Locale.US).format(date);
	}

	/**
	 * The fields of the live record with this key in a table, or null.
	 */
	String[] get(String table, String key) {
		Row row = tables.get(table).rows.get(key);
		return row == null || row.deleted ? null : row.fields.split("\\^", -1);
	}

	/**
	 * The cycle day dated today, or null.
	 */
	String[] today() {
		String today = format(new Date());
		for (String[] day : tables.get("cycleday").live()) {
			if (day[4].equals(today)) {
				return day;
			}
		}
		return null;
	}

	/**
	 * Whether a cycle day belongs to a cycle.
	 */
	boolean inCycle(String cycleDayId, String set, String number) {
		String[] day = get("cycleday", cycleDayId);
		return day != null && day[1].equals(set) && day[2].equals(number);
	}

	/**
	 * The next cycle of the set after the given one, as set and number, or null when there is none.
	 */
	String[] nextCycle(String set, int number) {
		for (String[] day : tables.get("cycleday").live()) {
			if (day[1].equals(set) && Integer.parseInt(day[2]) == number + 1) {
				return new String[]{set, day[2]};
			}
		}
		return null;
	}
}
