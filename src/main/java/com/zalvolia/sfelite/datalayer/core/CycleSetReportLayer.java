/*
 * Stores per-cycle percentages of cycle-set reports and reads them back as series for charts.
 * add(String, int) parses one caret-separated line and attaches it to the cycle set of the current
 * cycle day from DataLayer.cycleDay. It calls getId to find a row with the same type, set, cycle
 * number and group, then updates that row or inserts a new one. The two read methods join
 * CycleDays to the report table, so every cycle up to the current cycle number from preferences
 * appears, with 0 where no report row matches.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;

import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.CycleSetReports;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.utility.GraphData;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;

public class CycleSetReportLayer extends CoreLayer {
	
	/**
	 * Unlike the other layers, this constructor leaves columns unset.
	 */
	public CycleSetReportLayer(Context context) {
		this.context = context;
		table = CycleSetReports.class.getSimpleName();
		databaseName = PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION");
	}

	@Override
	public long add(Object params) {
		return 0;
	}

	@Override
	public void edit(Object params) {

	}

	@Override
	public void delete(Object params) {

	}

	@Override
	public Object get(Object params) {
		return null;
	}

	@Override
	public ArrayList<?> getAll() {
		return null;
	}
	
	public long add(String line, int reportType) {
		
		// Stays -1 if any step below throws.
		long id = -1;
		
		// The line is read as "cycleNumber^percentage^groupCode", for example "3^75.5^G1". split
		// without a limit drops trailing empty fields, so "3^75.5^" gives two parts; lineSplit[2]
		// then throws and -1 is returned.
		String[] lineSplit = line.split("\\^");
		try{
			// The cycle set comes from the current cycle day, not from the line.
			long currentCycleSetId = DataLayer.cycleDay.getCurrentCycleDay().getCycleSetId();
			ContentValues values = new ContentValues();
			values.put(CycleSetReports.CYCLE_SET_REPORT_TYPE.toString(), 
					reportType);
			values.put(CycleSetReports.CYCLE_SET_ID_FK.toString(), 
					currentCycleSetId);
			values.put(CycleSetReports.CYCLE_NUMBER.toString(), 
					lineSplit[0]);
			values.put(CycleSetReports.PERCENTAGE.toString(),
					lineSplit[1]);
			values.put(CycleSetReports.SPECIALIZATION_GROUP_CODE.toString(), 
					lineSplit[2]);
			
			// Integer.valueOf throws on a non-numeric cycle number, which is caught, so nothing is
			// written.
			id = getId(reportType,
					currentCycleSetId, 
					Integer.valueOf(lineSplit[0]), 
					lineSplit[2]);
			
			open();
			open();
			// A positive id from getId means a matching row exists, and that id is kept as the
			// result. Otherwise the result is the new row id from insert.
			if(id > 0)
				database.update(table, values, CycleSetReports.ID.toString() + " = ?", new String[]{String.valueOf(id)});
			else
				id = database.insert(table, null, values);
			values.clear();
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return id;
	}

	public long getId(int reportType, long currentCycleSetId, int cycleNumber, String specializationGroupCode) {
		
		// Stays 0 when no row matches or the query fails; add treats only values above 0 as a
		// match.
		long id = 0;
		StringBuilder hqlGet = new StringBuilder()
				.append("SELECT ").append(CycleSetReports.ID.toString())
				.append(" FROM ").append(table)
				.append(" WHERE ")
					.append(CycleSetReports.CYCLE_SET_REPORT_TYPE).append(" = ? ")
				.append(" AND ")
					.append(CycleSetReports.CYCLE_SET_ID_FK).append(" = ? ")
				.append(" AND ")
					.append(CycleSetReports.CYCLE_NUMBER).append(" = ? ")
				.append(" AND ")
					.append(CycleSetReports.SPECIALIZATION_GROUP_CODE).append(" = ?");
		
		// The arguments follow the order of the placeholders: type, cycle set, cycle number,
		// group.
		String cycleWhere[] = new String[4];
		cycleWhere[0] = String.valueOf(reportType);
		cycleWhere[1]= String.valueOf(currentCycleSetId);
		cycleWhere[2] = String.valueOf(cycleNumber);
		cycleWhere[3] = specializationGroupCode;

		try{
			open();
			Cursor cursor = database.rawQuery(hqlGet.toString(),	cycleWhere);
			if(cursor.moveToFirst())
				id = cursor.getInt(0);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return id;
	}

	/**
	 * Get cycle set report data based on type
	 * @param reportType
	 * @return
	 */
	public LinkedHashMap<String, Double> getCycleSetReportByType(int reportType) {

		// Stays null rather than an empty map when the query returns no rows or throws.
		LinkedHashMap<String, Double> data = null;
		StringBuilder hqlSelect = new StringBuilder();
		
		// A holds the CycleDays rows of the current set up to the current cycle number. The LEFT
		// JOIN adds B, the report rows of the given type for the same set and cycle. When nothing
		// matches, B's columns are NULL, the CASE test is not true and the result is 0. GROUP BY
		// leaves one row per cycle number. For example, with current cycle 3 and report rows only
		// for cycles 1 and 3, cycle 2 comes back with 0. If one cycle has rows for several groups,
		// SQLite keeps the value from one of them.
		hqlSelect.append("SELECT ")
		.append("A.").append(CycleDays.CYCLE_NUMBER.toString()).append(", ")
		.append("CASE WHEN A.").append(CycleDays.CYCLE_NUMBER.toString())  
				.append(" = B.").append(CycleSetReports.CYCLE_NUMBER.toString()).append(" THEN B.").append(CycleSetReports.PERCENTAGE.toString())
				.append(" ELSE 0 END AS ").append(CycleSetReports.PERCENTAGE.toString()) 
		.append(" FROM ")
			.append(CycleDays.class.getSimpleName()).append(" A ")
		.append(" LEFT JOIN ").append(table).append(" B ")
		.append(" ON ")
			.append("A.").append(CycleDays.CYCLE_SET_ID_FK.toString())
			.append(" = ").append("B.").append(CycleSetReports.CYCLE_SET_ID_FK.toString())
			.append(" AND ")
			.append("B.").append(CycleSetReports.CYCLE_SET_REPORT_TYPE.toString()).append(" = ? ")
			.append(" AND ")
			.append("B.").append(CycleSetReports.CYCLE_NUMBER.toString())
			.append(" = ").append("A.").append(CycleDays.CYCLE_NUMBER.toString())
		.append(" WHERE ")
			.append("A.").append(CycleDays.CYCLE_SET_ID_FK.toString()).append(" = ? ")
			.append(" AND ")
			.append("A.").append(CycleDays.CYCLE_NUMBER.toString()).append(" <= ? ")
		.append(" GROUP BY A.").append(CycleDays.CYCLE_NUMBER.toString());

		try{
			open();
			// The values follow the order of the placeholders: report type in the ON clause, then
			// the stored current cycle set and cycle number in the WHERE clause.
			Cursor cursor = database.rawQuery(hqlSelect.toString(), new String []{
					String.valueOf(reportType),
					String.valueOf(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET")),
					String.valueOf(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"))
				});
			if(cursor.moveToFirst()){
				// Keys are cycle numbers as strings, kept in the order the cursor returns them.
				data = new LinkedHashMap<String, Double>();
				do{
					int cycleNumber = cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString()));
					double pctg = cursor.getDouble(cursor.getColumnIndex(CycleSetReports.PERCENTAGE.toString()));
					
					data.put(String.valueOf(cycleNumber), pctg);
					
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Get cycle set report data based on type and specialization group
	 * @param reportType
	 * @param specializationGroupCode
	 * @return
	 */
	public GraphData getCycleSetReportByTypeAndGroup(int reportType, String specializationGroupCode) {
		// Stays null when the query returns no rows or throws.
		GraphData data = null;
		StringBuilder hqlSelect = new StringBuilder();
		
		// This is the same query as getCycleSetReportByType, except that the join also requires
		// B's specialization group to match. Cycles with no report for that group come back as 0.
		hqlSelect.append("SELECT ")
			.append("A.").append(CycleDays.CYCLE_NUMBER.toString()).append(", ")
			.append("CASE WHEN A.").append(CycleDays.CYCLE_NUMBER.toString())  
					.append(" = B.").append(CycleSetReports.CYCLE_NUMBER.toString()).append(" THEN B.").append(CycleSetReports.PERCENTAGE.toString())
					.append(" ELSE 0 END AS ").append(CycleSetReports.PERCENTAGE.toString()) 
			.append(" FROM ")
				.append(CycleDays.class.getSimpleName()).append(" A ")
			.append(" LEFT JOIN ").append(table).append(" B ")
			.append(" ON ")
				.append("A.").append(CycleDays.CYCLE_SET_ID_FK.toString())
				.append(" = ").append("B.").append(CycleSetReports.CYCLE_SET_ID_FK.toString())
				.append(" AND ")
				.append("B.").append(CycleSetReports.CYCLE_SET_REPORT_TYPE.toString()).append(" = ? ")
				.append(" AND ")
				.append("B.").append(CycleSetReports.CYCLE_NUMBER.toString())
				.append(" = ").append("A.").append(CycleDays.CYCLE_NUMBER.toString())
				.append(" AND ")
				.append("B.").append(CycleSetReports.SPECIALIZATION_GROUP_CODE).append(" = ?")
			.append(" WHERE ")
				.append("A.").append(CycleDays.CYCLE_SET_ID_FK.toString()).append(" = ? ")
				.append(" AND ")
				.append("A.").append(CycleDays.CYCLE_NUMBER.toString()).append(" <= ? ")
			.append(" GROUP BY A.").append(CycleDays.CYCLE_NUMBER.toString());
		
		try{
			open();
			// The values follow the order of the placeholders: type and group in the ON clause,
			// then cycle set and cycle number in the WHERE clause.
			Cursor cursor = database.rawQuery(hqlSelect.toString(), new String []{
					String.valueOf(reportType),
					String.valueOf(specializationGroupCode),
					String.valueOf(PreferencesManager.getInstance(context).getLong("CURRENT_CYCLE_SET")),
					String.valueOf(PreferencesManager.getInstance(context).getInt("CURRENT_CYCLE_NUMBER"))
			});
			
			if (cursor.moveToFirst()) {
				data = new GraphData();
				do {
					int cycleNumber = cursor.getInt(cursor.getColumnIndex(CycleDays.CYCLE_NUMBER.toString()));
					double pctg = cursor.getDouble(cursor.getColumnIndex(CycleSetReports.PERCENTAGE.toString()));
					
					data.put(String.valueOf(cycleNumber), pctg);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
}
