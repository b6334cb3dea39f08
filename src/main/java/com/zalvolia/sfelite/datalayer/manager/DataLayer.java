/*
 * Holds one static instance of every table layer, so other code reaches tables as DataLayer.call,
 * DataLayer.version and so on. These fields stay null until getInstance or initialize builds the
 * singleton. Its constructor loads the SQLCipher native libraries, encrypts an existing
 * unencrypted database, opens it with the stored key, records its path in preferences and only
 * then creates the layers. The static helpers fetch the handle again through OpenHelper and cover
 * row counts, full-table deletes, importing a database file, a delimiter upgrade for older
 * versions, cycle cleanup and clearing every table.
 */
package com.zalvolia.sfelite.datalayer.manager;

import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.datalayer.core.ActivityDistrictManagerLayer;
import com.zalvolia.sfelite.datalayer.core.ActivityNoteAttachmentLayer;
import com.zalvolia.sfelite.datalayer.core.ActivityNoteLayer;
import com.zalvolia.sfelite.datalayer.core.CallDistrictManagerLayer;
import com.zalvolia.sfelite.datalayer.core.CallLayer;
import com.zalvolia.sfelite.datalayer.core.CallNoteAttachmentLayer;
import com.zalvolia.sfelite.datalayer.core.CallNoteLayer;
import com.zalvolia.sfelite.datalayer.core.CallReportLayer;
import com.zalvolia.sfelite.datalayer.core.CycleDayLayer;
import com.zalvolia.sfelite.datalayer.core.CycleSetLayer;
import com.zalvolia.sfelite.datalayer.core.CycleSetReportLayer;
import com.zalvolia.sfelite.datalayer.core.DashboardLayer;
import com.zalvolia.sfelite.datalayer.core.DayTypeLayer;
import com.zalvolia.sfelite.datalayer.core.DistrictManagerLayer;
import com.zalvolia.sfelite.datalayer.core.DistrictUserLayer;
import com.zalvolia.sfelite.datalayer.core.DoctorClassLayer;
import com.zalvolia.sfelite.datalayer.core.DoctorLayer;
import com.zalvolia.sfelite.datalayer.core.InstitutionDoctorMapLayer;
import com.zalvolia.sfelite.datalayer.core.InstitutionLayer;
import com.zalvolia.sfelite.datalayer.core.MissedCallLayer;
import com.zalvolia.sfelite.datalayer.core.OffTerritoryActivityLayer;
import com.zalvolia.sfelite.datalayer.core.OffTerritoryCallLayer;
import com.zalvolia.sfelite.datalayer.core.OffTerritoryPhotoLayer;
import com.zalvolia.sfelite.datalayer.core.OffTerritorySignatureLayer;
import com.zalvolia.sfelite.datalayer.core.PlanDetailLayer;
import com.zalvolia.sfelite.datalayer.core.PlanDetailOffTerritoryLayer;
import com.zalvolia.sfelite.datalayer.core.PlanLayer;
import com.zalvolia.sfelite.datalayer.core.ReasonLayer;
import com.zalvolia.sfelite.datalayer.core.ReasonTypeLayer;
import com.zalvolia.sfelite.datalayer.core.RescheduledCallLayer;
import com.zalvolia.sfelite.datalayer.core.RescheduledOffTerritoryCallLayer;
import com.zalvolia.sfelite.datalayer.core.SettingLayer;
import com.zalvolia.sfelite.datalayer.core.SignatureLayer;
import com.zalvolia.sfelite.datalayer.core.SpecializationGroupLayer;
import com.zalvolia.sfelite.datalayer.core.SpecializationLayer;
import com.zalvolia.sfelite.datalayer.core.TimeLogLayer;
import com.zalvolia.sfelite.datalayer.core.TimeLogPhotoLayer;
import com.zalvolia.sfelite.datalayer.core.TimeLogSignatureLayer;
import com.zalvolia.sfelite.datalayer.core.TimelinePostLayer;
import com.zalvolia.sfelite.datalayer.core.VersionLayer;
import com.zalvolia.sfelite.object.ActivityNoteAttachment;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.object.TimeLogPhoto;
import com.zalvolia.sfelite.object.TimeLogSignature;
import com.zalvolia.sfelite.utilities.AppUtil;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DataLayer {
	
	public static VersionLayer version;
	public static PlanLayer plan;
	public static PlanDetailLayer planDetail;
	public static CallLayer call;
	public static CallNoteLayer callNote;
	public static ActivityNoteLayer activityNote;
	public static ActivityNoteAttachmentLayer activityNoteAttachment;
	public static CallNoteAttachmentLayer callNoteAttachment;
	public static CallReportLayer callReport;
	public static CycleDayLayer cycleDay;
	public static CycleSetLayer cycleSet;
	public static DayTypeLayer dayType;
	public static DoctorClassLayer doctorClass;
	public static DoctorLayer doctor;
	public static InstitutionDoctorMapLayer institutionDoctorMap;
	public static InstitutionLayer institution;
	public static MissedCallLayer missedCall;
	public static RescheduledCallLayer rescheduledCall;
	public static RescheduledOffTerritoryCallLayer rescheduledOffTerritoryCallLayer;
	public static OffTerritoryPhotoLayer offTerritoryPhotoLayer;
	public static SettingLayer setting;
	public static SignatureLayer signature;
	public static SpecializationLayer specialization;
	public static TimelinePostLayer post;
	public static ReasonLayer reason;
	public static ReasonTypeLayer reasonType;
	public static DistrictManagerLayer districtManagerLayer;
	public static CycleSetReportLayer cycleSetReport;
	public static DashboardLayer dashboard;
	public static TimeLogLayer timeLogLayer;
	public static TimeLogPhotoLayer timeLogPhotoLayer;
	public static TimeLogSignatureLayer timeLogSignatureLayer;
	public static CallDistrictManagerLayer callDistrictManagerLayer;
	public static ActivityDistrictManagerLayer activityDistrictManagerLayer;
	public static DistrictUserLayer districtUserLayer;
	public static SpecializationGroupLayer specializationGroupLayer;
	public static com.zalvolia.sfelite.datalayer.core.ModuleLayer module;
	public static PlanDetailOffTerritoryLayer planDetailOffTerritoryLayer;
	public static OffTerritoryActivityLayer offTerritoryActivityLayer;
	public static OffTerritoryCallLayer offTerritoryCallLayer;
	public static OffTerritorySignatureLayer offTerritorySignLayer;

	private static Context context;
	/**
	 * Keeps the last table name passed to getRowCount, and is shared by every caller.
	 */
	private static String table;
	private static DataLayer instance;
	/**
	 * Set by each call to open(), and null until the first such call.
	 */
	public static SQLiteDatabase database;
	private static PreferencesManager prefs;
	
	/**
	 * Only the first call creates the singleton; later calls ignore their context, so the first
	 * context is kept.
	 */
	public static DataLayer getInstance(Context context){
		if(instance==null) {
			instance = new DataLayer(context);
		}
		
		return instance;
	}
	
	/**
	 * Behaves the same as getInstance.
	 */
	public static DataLayer initialize(Context context){
		if(instance==null) {
			instance = new DataLayer(context);
		}
		
		return instance;
	}

	/**
	 * Exceptions are printed and swallowed, so the caller still stores the instance. Later
	 * getInstance calls therefore do not retry, and the layer fields may stay null.
	 */
	protected DataLayer(Context context) {
		try {
			DataLayer.context = context;
			prefs = PreferencesManager.getInstance(context);
			OpenHelper helper = OpenHelper.getInstance(context);
			// The native libraries must be loaded before any SQLCipher database below is encrypted
			// or opened.
			SQLiteDatabase.loadLibs(context);
			// A database that is not on a first install and is not yet encrypted is converted with
			// the stored key before being opened with that same key.
			if(!AppUtil.isFirstInstall(DataLayer.context)&& !helper.isEncrypted())
				helper.encrypt(helper.getDatabaseKeyId());
			SQLiteDatabase db = helper.getWritableDatabase(helper.getDatabaseKeyId());
			// The path is saved before initializeLayers because layer constructors such as
			// VersionLayer copy DATABASE_STORAGE_OPTION into databaseName.
			prefs.putString("DATABASE_STORAGE_OPTION", db.getPath());
			initializeLayers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates every layer with the context captured in the constructor; this runs once per
	 * singleton.
	 */
	private void initializeLayers() {
		call = new CallLayer(context);
		callNote = new CallNoteLayer(context);
		callNoteAttachment = new CallNoteAttachmentLayer(context);
		activityNote = new ActivityNoteLayer(context);
		activityNoteAttachment = new ActivityNoteAttachmentLayer(context);
		callReport = new CallReportLayer(context);
		cycleDay = new CycleDayLayer(context);
		cycleSet = new CycleSetLayer(context);
		dayType = new DayTypeLayer(context);
		doctorClass = new DoctorClassLayer(context);
		doctor = new DoctorLayer(context);
		institutionDoctorMap = new InstitutionDoctorMapLayer(context);
		institution = new InstitutionLayer(context);
		missedCall = new MissedCallLayer(context);
		offTerritoryActivityLayer = new OffTerritoryActivityLayer(context);
		offTerritoryCallLayer = new OffTerritoryCallLayer(context);
		offTerritorySignLayer = new OffTerritorySignatureLayer(context);
		planDetail = new PlanDetailLayer(context);
		planDetailOffTerritoryLayer = new PlanDetailOffTerritoryLayer(context);
		plan = new PlanLayer(context);
		reason = new ReasonLayer(context);
		rescheduledCall = new RescheduledCallLayer(context);
		rescheduledOffTerritoryCallLayer = new RescheduledOffTerritoryCallLayer(context);
		setting = new SettingLayer(context);
		signature = new SignatureLayer(context);
		specialization = new SpecializationLayer(context);
		version = new VersionLayer(context);
		post = new TimelinePostLayer(context);
		reasonType = new ReasonTypeLayer(context);
		districtManagerLayer = new DistrictManagerLayer(context);
		callDistrictManagerLayer = new CallDistrictManagerLayer(context);
		offTerritoryPhotoLayer = new OffTerritoryPhotoLayer(context);
		cycleSetReport = new CycleSetReportLayer(context);
		dashboard = new DashboardLayer(context);
		timeLogLayer = new TimeLogLayer(context);
		timeLogPhotoLayer = new TimeLogPhotoLayer(context);
		timeLogSignatureLayer = new TimeLogSignatureLayer(context);
		activityDistrictManagerLayer = new ActivityDistrictManagerLayer(context);
		districtUserLayer = new DistrictUserLayer(context);
		specializationGroupLayer = new SpecializationGroupLayer(context);
		module = new com.zalvolia.sfelite.datalayer.core.ModuleLayer(context);
	}
	
	/**
	 * Fetches the handle from OpenHelper on each call, so the static field follows whatever
	 * database the helper holds.
	 */
	public static void open() {
		database = OpenHelper.getInstance(context).getDatabase();
	}
	
	/**
	 * Runs the delimiter rewrite only when OpenHelper reports an old version from 1 through 8. For
	 * example, an old version of 5 triggers it, while 9, 0 or any other value leaves the data
	 * alone.
	 */
	public static void checkForArrayDelimiterUpgrade() {
		int oldVersion = OpenHelper.getInstance(DataLayer.context).getOldVersion();
		switch (oldVersion) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			DataLayer.updateArrayDelimiter();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads every institution-doctor map row and hands the whole list back for rewriting. It needs
	 * the layers built, so the singleton must exist first.
	 */
	public static void updateArrayDelimiter() {
		InstitutionDoctorMapLayer institutionDoctorMapLayer = DataLayer.institutionDoctorMap;
		institutionDoctorMapLayer.updateArrayDelimiters(institutionDoctorMapLayer.getAll());
	}
	
	/**
	 * Overwrites the database file named by DATABASE_STORAGE_OPTION with the bytes of the file at
	 * path, creating the target first if absent. Returns true only when the copy finishes without
	 * an exception.
	 */
	public static boolean importDB(String path) {
		boolean result = false;
		try {
			File dbPath = context.getDatabasePath(prefs.getString("DATABASE_STORAGE_OPTION"));
			if (!dbPath.exists()) {
				dbPath.createNewFile();
			}
			FileInputStream fileInputStream = new FileInputStream(new File(path));
			FileUtils.copyFile(fileInputStream, new FileOutputStream(dbPath));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The table name is concatenated into the SQL because identifiers cannot be bound as ?
	 * parameters. Returns 0 for an empty table, a NULL count or an exception.
	 */
	public static int getRowCount(String table){
		DataLayer.table = table;
		Log.d("Table name", table);
		open();

		int count = 0;

		try{
			Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM "+DataLayer.table, null);
			if (cursor.moveToFirst()){
				if(cursor.getString(0) != null)
					count = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e) { 
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * A null where clause removes every row but keeps the table; failures are printed and ignored.
	 */
	public static void deleteAll(String table) {
		open();
		try{
			database.delete(table, null, null);
		}
		catch (Exception err) {  
			err.printStackTrace();
		}
	}
	
	/**
	 * The cycle purge runs only when both stored cycle values are above 0 and DELETEPREVCYCLE is
	 * true. For example, cycle set 12 with cycle number 3 and the flag set calls each
	 * deletePreviousCycles with (12, 3), while a cycle number of 0 skips the whole block.
	 */
	public static void performCleanUp() {
		Log.d(context.getClass().getSimpleName(), "performCleanUp");
		PreferencesManager pref = PreferencesManager.getInstance(context);
		long currentCycle = pref.getLong("CURRENT_CYCLE_SET");
		int currentCycleDetail = pref.getInt("CURRENT_CYCLE_NUMBER");
		
		if(currentCycle > 0 && currentCycleDetail > 0 && pref.getBoolean("DELETEPREVCYCLE")){
			callNote.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.activityNote.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.planDetail.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.plan.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.missedCall.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.rescheduledCall.deletePreviousCycles(currentCycle, currentCycleDetail);
			DataLayer.signature.deletePreviousCycles(currentCycle, currentCycleDetail);
			call.deletePreviousCyclesV2(currentCycle, currentCycleDetail);
			timeLogSignatureLayer.deletePreviousCycles(currentCycle,currentCycleDetail);
			timeLogLayer.deletePreviousCycles(currentCycle,currentCycleDetail);

			// if has class changed on cycle change or pending class changed,
			// apply updates and reset config
			if (pref.getBoolean("DID_CYCLE_CHANGE") ||
					pref.getBoolean("HAS_PENDING_CLASS_CHANGE")) {
				DataLayer.institutionDoctorMap.applyUpdates();
				// Only the pending flag is reset here; DID_CYCLE_CHANGE keeps its value.
				pref.putBoolean("HAS_PENDING_CLASS_CHANGE", false);
			}
			// Clearing the flag limits the purge to once for each time the flag is set, however
			// often cleanup is called.
			pref.putBoolean("DELETEPREVCYCLE", false);
			
			// remove doctors tagged as inactive, with their calls and maps
			call.deleteCallDetailsOfDoctorsTaggedAsInactive();
			DataLayer.institutionDoctorMap.deleteInstitutionDoctorMapsDataWithDoctorsTaggedAsInactive();
			// Doctor rows are removed last, after their calls and institution maps.
			DataLayer.doctor.deleteDoctorsTaggedAsInactive();
		}
		
		// Each expired attachment whose file still exists is first marked with the deleted status,
		// then its file is removed. Rows whose file is already gone keep their current status.
		ArrayList<CallNoteAttachment> callNoteAttachments = DataLayer.callNoteAttachment.getAllExpiredForDeletion();
		for(CallNoteAttachment attachment : callNoteAttachments){
			File file = new File(attachment.getLocalPath());
			if(file.exists()){
				DataLayer.callNoteAttachment.updateToDeleteStatus(attachment.getId());
				file.delete();
			}
		}
		
		ArrayList<ActivityNoteAttachment> activityNoteAttachments = DataLayer.activityNoteAttachment.getAllExpiredForDeletion();
		for(ActivityNoteAttachment attachment : activityNoteAttachments){
			File file = new File(attachment.getLocalPath());
			if(file.exists()){
				DataLayer.activityNoteAttachment.updateToDeleteStatus(attachment.getId());
				file.delete();
			}
		}
		
		// Time log signatures and photos follow the same pattern of marking first and then
		// deleting the file.
		ArrayList<TimeLogSignature> timeLogSignatures = DataLayer.timeLogSignatureLayer.getAllSignatureForDeletion();
		for(TimeLogSignature tls : timeLogSignatures){
			File file = new File(tls.getLocalPath());
			if(file.exists()){
				DataLayer.timeLogSignatureLayer.updateToDeleteStatus(tls.getId());
				file.delete();
			}
		}
		
		ArrayList<TimeLogPhoto> timeLogPhotos = DataLayer.timeLogPhotoLayer.getAllPhotoForDeletion();
		for(TimeLogPhoto trp : timeLogPhotos){
			File file = new File(trp.getLocalPath());
			if(file.exists()){
				DataLayer.timeLogPhotoLayer.updateToDeleteStatus(trp.getId());
				file.delete();
			}
		}
		
		// Incidental cleanup runs on every call, whether or not the cycle purge ran.
		call.deleteUnprocessedIncidentals();
		offTerritoryCallLayer.deleteUnprocessedIncidentals();
	}
	
	/**
	 * Method to clear the contents of each table, not deleting each table itself
	 */
	public static boolean performClearData() {
		open();
		boolean result = false;
		
		try {
			// All deletes share one transaction, so an exception in any of them rolls back the
			// earlier ones and the method returns false.
			database.beginTransaction();
			
			ArrayList<DatabaseTable[]> tables = OpenHelper.getInstance(context).getDatabaseTables();
			for (DatabaseTable[] table : tables) {
				Log.d("CLEAR DATA", "Deleting " + table[0].getClass().getSimpleName() + " table's contents.");
				// Only the first element of each table array is used; its class's simple name is
				// the table to empty.
				database.delete(table[0].getClass().getSimpleName(), null, null);
			}
			
			database.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ending the transaction without setTransactionSuccessful undoes the deletes; placing
			// it in finally closes the transaction on both paths.
			database.endTransaction();
		}
		return result;
	}
	
}
