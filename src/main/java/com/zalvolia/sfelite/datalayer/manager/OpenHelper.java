/*
 * Manages the app's SQLCipher database. The constructor registers one column-enum array per table,
 * onCreate turns each array into a CREATE statement through TableFactory, and onUpgrade hands the
 * Versions rows to VersionManager. getInstance provides one shared helper, and getDatabase lazily
 * opens the file named by the DATABASE_STORAGE_OPTION preference with a key read from preferences
 * or generated into them. isEncrypted, encrypt and changePassword work on the file at the
 * context's database path. encrypt turns a plain file into an encrypted one by exporting into a
 * temporary file and moving that file into place.
 */
package com.zalvolia.sfelite.datalayer.manager;

import android.content.Context;
import android.util.Log;

import com.zalvolia.sfelite.constants.Integers;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.database.factories.DatabaseTable;
import com.zalvolia.sfelite.database.factories.TableFactory;
import com.zalvolia.sfelite.database.tables.ActivityDistrictManagers;
import com.zalvolia.sfelite.database.tables.ActivityNoteAttachments;
import com.zalvolia.sfelite.database.tables.ActivityNotes;
import com.zalvolia.sfelite.database.tables.CallDistrictManagers;
import com.zalvolia.sfelite.database.tables.CallNoteAttachments;
import com.zalvolia.sfelite.database.tables.CallNotes;
import com.zalvolia.sfelite.database.tables.CallReports;
import com.zalvolia.sfelite.database.tables.Calls;
import com.zalvolia.sfelite.database.tables.CycleDays;
import com.zalvolia.sfelite.database.tables.CycleSetReports;
import com.zalvolia.sfelite.database.tables.CycleSets;
import com.zalvolia.sfelite.database.tables.Dashboards;
import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.database.tables.DistrictManagers;
import com.zalvolia.sfelite.database.tables.DistrictUsers;
import com.zalvolia.sfelite.database.tables.DoctorClasses;
import com.zalvolia.sfelite.database.tables.Doctors;
import com.zalvolia.sfelite.database.tables.InstitutionDoctorMaps;
import com.zalvolia.sfelite.database.tables.Institutions;
import com.zalvolia.sfelite.database.tables.MissedCalls;
import com.zalvolia.sfelite.database.tables.Modules;
import com.zalvolia.sfelite.database.tables.OffTerritoryActivities;
import com.zalvolia.sfelite.database.tables.OffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.OffTerritoryPhotos;
import com.zalvolia.sfelite.database.tables.OffTerritorySignatures;
import com.zalvolia.sfelite.database.tables.PlanDetails;
import com.zalvolia.sfelite.database.tables.PlanDetailsOffTerritory;
import com.zalvolia.sfelite.database.tables.Plans;
import com.zalvolia.sfelite.database.tables.ReasonTypes;
import com.zalvolia.sfelite.database.tables.Reasons;
import com.zalvolia.sfelite.database.tables.RescheduledCalls;
import com.zalvolia.sfelite.database.tables.RescheduledOffTerritoryCalls;
import com.zalvolia.sfelite.database.tables.Settings;
import com.zalvolia.sfelite.database.tables.Signatures;
import com.zalvolia.sfelite.database.tables.SpecializationGroups;
import com.zalvolia.sfelite.database.tables.Specializations;
import com.zalvolia.sfelite.database.tables.TimeLogPhotos;
import com.zalvolia.sfelite.database.tables.TimeLogSignatures;
import com.zalvolia.sfelite.database.tables.TimeLogs;
import com.zalvolia.sfelite.database.tables.TimelinePosts;
import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.utilities.AppUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Created on the first getInstance call and never reset, so the context, name and version from
	 * that first call stay for the rest of the process.
	 */
	private static OpenHelper instance;
	
	/**
	 * Each entry is the values() array of one table enum, and list order is the order in which
	 * generateTables creates the tables.
	 */
	private ArrayList<DatabaseTable[]> tables = new ArrayList<DatabaseTable[]>();
	
	/**
	 * database is the connection returned by getDatabase; DB is the handle from the latest
	 * onCreate or onUpgrade callback and is the only handle createTable writes through.
	 */
	public SQLiteDatabase database, DB;
	
	/**
	 * Static but assigned from the constructor, so each new helper replaces the context seen by
	 * every instance.
	 */
	private static Context context;
	
	private static PreferencesManager prefs;
	
	/**
	 * Set only in onUpgrade, so getOldVersion returns 0 if no upgrade ran in this process.
	 */
	private int oldVersion;
	
	public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		tables.add(ActivityDistrictManagers.values());
		tables.add(ActivityNotes.values());
		tables.add(ActivityNoteAttachments.values());
		tables.add(CallDistrictManagers.values());
		tables.add(CallNotes.values());
		tables.add(CallNoteAttachments.values());
		tables.add(CallReports.values());
		tables.add(Calls.values());
		tables.add(CycleDays.values());
		tables.add(CycleSetReports.values());
		tables.add(CycleSets.values());
		tables.add(Dashboards.values());
		tables.add(DayTypes.values());
		tables.add(DistrictManagers.values());
		tables.add(DistrictUsers.values());
		tables.add(DoctorClasses.values());
		tables.add(Doctors.values());
		tables.add(InstitutionDoctorMaps.values());
		tables.add(Institutions.values());
		tables.add(MissedCalls.values());
		tables.add(Modules.values());
		tables.add(OffTerritoryCalls.values());
		tables.add(OffTerritoryActivities.values());
		tables.add(OffTerritoryPhotos.values());
        tables.add(OffTerritorySignatures.values());
		tables.add(PlanDetails.values());
		tables.add(PlanDetailsOffTerritory.values());
		tables.add(Plans.values());
		tables.add(ReasonTypes.values());
		tables.add(Reasons.values());
		tables.add(RescheduledCalls.values());
		tables.add(RescheduledOffTerritoryCalls.values());
		tables.add(Settings.values());
		tables.add(Signatures.values());
		tables.add(SpecializationGroups.values());
		tables.add(Specializations.values());
		tables.add(TimeLogPhotos.values());
		tables.add(TimeLogSignatures.values());
		tables.add(TimeLogs.values());
		tables.add(TimelinePosts.values());
		tables.add(Versions.values());
		
		this.context = context;
		prefs = PreferencesManager.getInstance(context);
	}
	
	public static OpenHelper getInstance(Context context) {
		if(instance == null) {
			// The database name is the path stored under DATABASE_STORAGE_OPTION, and the base
			// class compares DATABASE_VERSION with the file's version to decide between onCreate
			// and onUpgrade.
			instance = new OpenHelper(context, PreferencesManager.getInstance(context).getString("DATABASE_STORAGE_OPTION"), null, Integers.DATABASE_VERSION);
		}
		return instance;
	}
	
	public SQLiteDatabase getDatabase() {
		// Reopens when nothing has been opened yet or when a caller closed the connection, and
		// each reopen runs VACUUM on the file.
		if(database == null || !database.isOpen()) {
			// The key comes from getDatabaseKeyId, so the first open on a fresh install generates
			// and stores it.
			database = SQLiteDatabase.openOrCreateDatabase(prefs.getString("DATABASE_STORAGE_OPTION"), getDatabaseKeyId(), null);
			database.execSQL("VACUUM");
		}
		return database;
	}
	
	/**
	 * Checks if the database is already encrypted.
	 * @return true if already encrypted or the file does not exist, otherwise false.
	 */
	public boolean isEncrypted() {
		try{
			if (context.getDatabasePath(Strings.DATABASE_NAME).exists()){
				String path = context.getDatabasePath(Strings.DATABASE_NAME).getPath();
				Log.d("SQL ENCRYPT", "Path " + path);
				// Opening with an empty passphrase succeeds only on a plain file; on an encrypted
				// file it throws, and the catch below reports that as encrypted.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.OPEN_READWRITE);
				db.close();
				Log.d("SQL ENCRYPT", "Database not encrypted");
				return false;
			} else {
				Log.d("SQL ENCRYPT", "File does not exists");
				return true;
			}
		} catch (Exception ex){
			ex.printStackTrace();
			Log.d("SQL ENCRYPT", "Database already encrypted");
			return true;
		}
	}
	
	/**
	 * Encrypts an existing database.
	 * @param passphrase the password to use with the database
	 */
	public void encrypt(String passphrase) {
		try {
			File originalFile = context.getDatabasePath(Strings.DATABASE_NAME);
			if (originalFile.exists()) {
				// The temporary file in the cache directory receives the encrypted copy before it
				// replaces the original.
				File newFile = java.io.File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
				SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
				db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), passphrase));  
				// sqlcipher_export copies the schema and data of the main (plain) database into
				// the attached encrypted one.
				db.rawExecSQL("SELECT sqlcipher_export('encrypted');"); 
		        db.rawExecSQL("DETACH DATABASE encrypted;");
		        Log.d("SQL ENCRYPT", "Database Encrypted");
		        // The export does not carry the user version, so it is read from the plain file
		        // and written to the new one, which keeps the helper's version check seeing the
		        // real schema version.
		        int version = db.getVersion();
		        db.close();
		        db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), passphrase, null, SQLiteDatabase.OPEN_READWRITE);
		        db.setVersion(version);
		        db.close();
		        // The plain file is removed first so that the rename can take its name; a failed
		        // rename raises an IOException, which is rethrown below as a RuntimeException.
		        originalFile.delete();
		        if (!newFile.renameTo(context.getDatabasePath(Strings.DATABASE_NAME))) {
		        	throw new java.io.IOException("Could not move encrypted database into place");
		        }
			} else {
				Log.d("SQL ENCRYPT", "Database does not exists");
			}
		} catch (Exception e) {
			Log.d("SQL ENCRYPT", "Database encryption failed", e);
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * Changes existing encryption passphrase; false when the change failed and the old one stays
	 */
	public boolean changePassword(String oldPass, String newPass) {
		try {
			File originalFile = context.getDatabasePath(Strings.DATABASE_NAME);
			if (originalFile.exists()) {
				// A wrong oldPass makes this open throw, and the method then returns false with
				// the old passphrase still in place.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), oldPass, null, SQLiteDatabase.OPEN_READWRITE);
				db.changePassword(newPass);
				Log.d("SQL ENCRYPT", "Database password changed");
			} else {
				Log.d("SQL ENCRYPT", "Database does not exists");
			}
			// Also returns true when no database file exists and nothing was changed.
			return true;
		} catch (Exception e) {
			Log.d("SQL ENCRYPT", "Database password change failed", e);
			return false;
		}
	}
	
	/**
	 * Generates a key of DATABASE_ENCRYPTION_KEY_LENGTH only when none is stored and saves it, so
	 * later calls and later runs get the same key for the same file.
	 */
	public String getDatabaseKeyId() {
		String dbKey = prefs.getString(Strings.DATABASE_KEY_ID);
		if(dbKey == null) {
			dbKey = AppUtil.generateEncryptionKey(Integers.DATABASE_ENCRYPTION_KEY_LENGTH);
			prefs.putString(Strings.DATABASE_KEY_ID, dbKey);
		}
		return dbKey;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must be set before generateTables, because createTable executes through this field
		// rather than through a parameter.
		DB = db;
		try {
			Log.d("OpenHelper", "Creating tables...");
			generateTables();
		} catch (Exception ex) {
			Log.d("DATABASE ERROR", "Table creation failed", ex);
			// Rethrown so that a failed table creation propagates out of onCreate.
			throw new RuntimeException(ex);
		}
	}
	
	public int getOldVersion() {
		return oldVersion;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DB = db;
		this.oldVersion = oldVersion;
		VersionManager.addNewVersions(db, oldVersion);
	}
	
	public ArrayList<DatabaseTable[]> getDatabaseTables() {
		return tables;
	}
	
	public void generateTables() {
		DB.execSQL("PRAGMA auto_vacuum = FULL");
		for(DatabaseTable[] table : tables) {
			createTable(table);
		}
	}
	
	private void createTable(DatabaseTable[] table) {
		// TableFactory builds the CREATE statement from the constants of one table enum.
		DB.execSQL(TableFactory.getTableQuery(table));
	}
	
}
