package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.CheckConfirmationStatus;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.utility.DoctorCallReach;
import com.zalvolia.sfelite.utilities.FlagHelper;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class CallLayer extends CoreLayer implements DatabaseCursor {

    protected enum CallConFields {
        COMPLETED_BY_PLAN,
        COMPLETED_BY_MAX_VISIT,
        PLANNED_WITHOUT_MAX_VISIT,
        PLANNED_WITH_MAX_VISIT,
        VISITED_COUNT,
        PLANNED_COUNT
    }

    /**
     * Calculates call reach statistics for the doctors of a specialization group.
     *
     * Each institution-doctor mapping with at least one planned call is counted:
     * - as planned (plan count)
     * - as covered (call count) when at least one of its calls was signed
     *
     * The MISSED_CALL_FLAG setting decides how approved missed calls are treated:
     * - set: approved missed calls count as covered
     * - not set: a mapping whose planned calls are all approved missed calls is
     *   left out of the plan count
     */
    public DoctorCallReach getCallReachCountBy(String field) {
        // Returned with its default counts when no mapping matches or the query fails.
        DoctorCallReach doctorReach = new DoctorCallReach();
        
        boolean missedCallFlag = false;

        try {
            // A missing or non-numeric setting throws here and leaves missedCallFlag false.
            int value = Integer
                    .valueOf(DataLayer.setting.getValue(SettingIdentifiersStrings.MISSED_CALL_FLAG
                            .toString()));

            missedCallFlag = FlagHelper
                    .parseBoolean(value);

        } catch (Exception e) {
        }

        // Mappings without any call fall into one NULL group whose TARGET_COUNT sums to 0, so
        // HAVING removes them. The missed-call join also requires STATUS_APPROVED, so unapproved
        // missed calls leave F null and add nothing to APPROVED_COUNT.
        StringBuilder buf = new StringBuilder();

        // Query for call reach:
        buf.append(" SELECT")

        // Count calls that were signed (covered):
        // 1. Check if call's SIGNED_DAY_ID > 0
        .append(" SUM(CASE WHEN E.").append(Calls.SIGNED_DAY_ID)

        .append(" > 0 ")

        .append(" THEN 1 ELSE 0 END) AS ").append("COVERED_COUNT")

        .append(", ")

        // Count calls that were planned:
        // 1. Check if call's PLANNED flag is true
        .append(" SUM(CASE WHEN E.").append(Calls.PLANNED)

        .append(" THEN 1 ELSE 0 END) AS ").append("TARGET_COUNT")

        .append(", ")

        // Count approved missed calls:
        // 1. Look at missed calls table
        // 2. Check if the missed call is approved
        .append(" SUM(CASE WHEN F.").append(MissedCalls.STATUS_APPROVED)

        .append(" THEN 1 ELSE 0 END) AS ").append("APPROVED_COUNT")

        .append(" FROM ")

        // First table: Specializations (to filter by specialization group):
        // This determines which set of doctors we're analyzing
        .append(Specializations.class.getSimpleName()).append(" B ")

        // Join to find doctors with this specialization:
        // Link: Which doctors have this specialization?
        .append(" LEFT JOIN ").append(Doctors.class.getSimpleName()).append(" C ")
        .append(" ON B.").append(Specializations.ID)
        .append(" = C.").append(Doctors.SPECIALIZATION_ID_FK)

        // Join to find which doctors are assigned to institutions:
        // Link: Which (doctor,institution) combinations exist?
        .append(" LEFT JOIN ").append(InstitutionDoctorMaps.class.getSimpleName()).append(" D ")
        .append(" ON C.").append(Doctors.DOC_ID)
        .append(" = D.").append(InstitutionDoctorMaps.DOCTOR_ID_FK)

        // Join to find which calls exist for each (doctor,institution):
        // Link: Did we have calls for each combination?
        .append(" LEFT JOIN ").append(Calls.class.getSimpleName()).append(" E ")
        .append(" ON D.").append(InstitutionDoctorMaps.ID)
        .append(" = E.").append(Calls.INST_DOC_ID_FK)

        // Join to find any approved missed calls:
        // Link: Do any calls have approved missed call records?
        // Match the specific call record (ID to CALL_ID_FK)
        .append(" LEFT JOIN ").append(MissedCalls.class.getSimpleName()).append(" F")
        .append(" ON E.").append(Calls.ID)
        .append(" = F.").append(MissedCalls.CALL_ID_FK)
        .append(" AND F.").append(MissedCalls.STATUS_APPROVED)

        // Only analyze doctors with the specified specialization group:
        .append(" WHERE B.").append(Specializations.SPECIALIZATION_GROUP_CODE)
        .append(" = ? ")

        // Group by institution-doctor mapping:
        // This ensures each mapping is counted once
        .append(" GROUP BY E.").append(Calls.INST_DOC_ID_FK)

        // Only include mappings that were planned to be called:
        .append(" HAVING ").append("TARGET_COUNT")
        .append(" > 0");

        open();

        try {

            // Execute the statistics query
            Cursor cursor = database.rawQuery(buf.toString(),
                    new String[] {
                            field
                    });

            if (cursor.moveToFirst()) {

                doctorReach = new DoctorCallReach();

                // Counts to track totals:
                int coveredCount = 0; // Number of mappings covered
                int planCount = 0; // Number of mappings planned

                do {

                    int covered = cursor.getInt(cursor
                            .getColumnIndex("COVERED_COUNT"));

                    int approved = cursor.getInt(cursor
                            .getColumnIndex("APPROVED_COUNT"));

                    int plan = cursor.getInt(cursor
                            .getColumnIndex("TARGET_COUNT"));

                    // Example: a mapping with 3 planned calls, none signed and 3 approved missed
                    // calls. With the flag set, covered becomes 3, so the mapping counts as
                    // planned and covered. Without it, plan drops to 0 and the mapping counts as
                    // neither.
                    if (missedCallFlag) {
                        // If approved missed calls count as covered:
                        covered += approved;
                    } else {
                        // HAVING already makes plan above 0 here. The approved > 0 guard keeps a
                        // mapping with no approved missed calls from being dropped.
                        if (plan == approved && approved > 0) {

                            plan = 0; // Set to 0 for conditional counting below
                        } else if (plan > 0) {

                            plan = 1; // Set to 1 for conditional counting below
                        }
                    }

                    // Count this mapping if it was covered:
                    coveredCount += covered > 0 ? 1 : 0;

                    // Count this mapping if it was planned:
                    // Conditional counting based on missed call flag setting:
                    planCount += plan > 0 ? 1 : 0;

                } while (cursor.moveToNext());

                doctorReach.setCallCount(coveredCount);

                doctorReach.setPlanCount(planCount);
            }

            cursor.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return doctorReach;
    }

    /**
     * Returns the highest call ID, or 0 when the table is empty or the query fails.
     */
    private long getLastInsertedId() {

        String query = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT 1", Calls.ID.name(),
                table, Calls.ID.name());

        long lastInsertedId = 0;

        try {

            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                lastInsertedId = cursor.getLong(0);
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastInsertedId;
    }

    public void getCallsDueForSending(boolean pending) {
    }

    /**
     * Parses records separated by '|', each with fields separated by '^', and sets
     * the status of the matching calls (institution-doctor id, cycle day id) to 1
     * when the record's 21st field is set.
     */
    public void processCallsForConfirmation(Object response) {

        // An empty or null response gives a single record with fewer than 21 fields, so nothing is
        // updated.
        String[] records = String.valueOf(response).split("\\|");

        for (String record : records) {

            String[] fields = record.split("\\^");

            // The length check keeps index 20 in range before it is parsed.
            if (fields.length > 20 && FlagHelper.parseBoolean(Integer.parseInt(fields[20]))) {

                String instDocId = fields[0];

                String cycleDayId = fields[1];

                StringBuilder builder = new StringBuilder();

                builder.append(Calls.INST_DOC_ID_FK).append(" = ?")

                .append(" AND ").append(Calls.CYCLE_DAY_ID_FK).append(" = ?");

                open();

                ContentValues values = new ContentValues();

                values.put(Calls.STATUS_ID_FK.name(), 1);

                try {

                    database.update(table, values, builder.toString(), new String[] {

                            instDocId,

                            cycleDayId

                    });

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Returns the latest LAST_POSTED_DATE of calls in the given cycle set and cycle number that
	 * have contactless mode 1 or 2 and status 505. Returns null when none match or the query
	 * fails.
	 */
	public String getlastSyncDate(long cycleId, int cycleNo) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT MAX(A.").append(Calls.LAST_POSTED_DATE.name()).append(")")

		.append(" FROM ").append(table).append(" A")

		.append(" JOIN ").append(CycleDays.class.getSimpleName()).append(" B ")

		.append(" ON A.").append(Calls.CYCLE_DAY_ID_FK)

		.append(" = B.").append(CycleDays.CYCLE_DAY_ID)

		.append(" WHERE B.").append(CycleDays.CYCLE_SET_ID_FK)

		.append(" = ").append(cycleId)

		.append(" AND B.").append(CycleDays.CYCLE_NUMBER)

		.append(" = ").append(cycleNo)

		.append(" AND A.").append(Calls.CONTACTLESS_MODE)

		.append(" IN (1,2)")

		.append(" AND A.").append(Calls.LAST_POSTED_DATE)

		.append(" IS NOT NULL")

		.append(" AND A.").append(Calls.STATUS_ID_FK)

		.append(" = ?");

		open();

		String maxDate = null;

		try {

			Cursor cursor = database.rawQuery(builder.toString(), new String[] {

					String.valueOf(505)

			});

			// MAX over no rows still yields one row holding NULL, so getString returns null here.
			if (cursor.moveToFirst())

				maxDate = cursor.getString(0);

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return maxDate;
	}

	/**
	 * For each item, records the ID of a call in status 505 for its mapping and cycle day, then
	 * sets all such calls to status 1. The select must run before the update, because afterwards
	 * the calls no longer match status 505.
	 */
	public ArrayList<Long> updateCallConfirmedStatus(ArrayList<CheckConfirmationStatus.CheckConfirmationStatusObject> list) {

		ArrayList<Long> calls = new ArrayList<Long>();

		StringBuilder builderA = new StringBuilder();

		builderA.append("SELECT * FROM ").append(table).append(" WHERE ");

		StringBuilder builderB = new StringBuilder();

		builderB.append(Calls.INST_DOC_ID_FK).append(" = ?")

		.append(" AND ").append(Calls.CYCLE_DAY_ID_FK).append(" = ?")

		.append(" AND ").append(Calls.STATUS_ID_FK).append(" = ?");

		ContentValues values = new ContentValues();

		long callId = 0;

		open();

		try {

			for (CheckConfirmationStatus.CheckConfirmationStatusObject object : list) {

				values.put(Calls.STATUS_ID_FK.toString(), 1);

				Cursor cursor = database
						.rawQuery(
								builderA.toString() + builderB.toString(),
								new String[] {

										String.valueOf(object.getMdiMapID()),

										String.valueOf(object.getCycleCalendarObject().getID()),

										String.valueOf(505)

								});

				// An item with no matching call adds no ID, and its update then changes no rows.
				if (cursor != null && cursor.moveToFirst()) {

					callId = cursor.getLong(cursor.getColumnIndex(Calls.ID.name()));

					calls.add(callId);
				}

				if (cursor != null)

					cursor.close();

				database.update(table, values, builderB.toString(),

				new String[] {

				String.valueOf(object.getMdiMapID()),

				String.valueOf(object.getCycleCalendarObject().getID()),

				String.valueOf(505)

				});

			}

		} catch (Exception e) {

			// An exception ends the loop, and the IDs collected up to that point are still
			// returned.
			e.printStackTrace();
		}

		return calls;
	}

	/**
	 * Sets the contactless mode of the call with this ID. A failing update is ignored without any
	 * report.
	 */
	public void updateContactlessMode(Call call) {

		ContentValues values = new ContentValues();

		values.put(Calls.CONTACTLESS_MODE.name(), Long.valueOf(call.getCallConfirmationMode().getId()));

		try {

			database.update(table, values, Calls.ID.name() + " = ?",

			new String[] {

				String.valueOf(call.getId())

			});

		} catch (Exception e) {

		}
	}

	/**
	 * Returns 0 when no call has this ID or the query fails.
	 */
	public int getStatus(long callId) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ").append(Calls.STATUS_ID_FK.toString())

		.append(" FROM ").append(table)

		.append(" WHERE ").append(Calls.ID.toString())

		.append(" = ").append(String.valueOf(callId));

		open();

		int status = 0;

		try {

			Cursor cursor = database.rawQuery(builder.toString(), null);

			if (cursor.moveToFirst())

				status = cursor.getInt(cursor.getColumnIndex(Calls.STATUS_ID_FK.toString()));

			cursor.close();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return status;
	}

}
