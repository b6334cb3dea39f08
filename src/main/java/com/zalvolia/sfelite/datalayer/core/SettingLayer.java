/*
 * Reads and writes rows of the Settings table through the inherited database handle, which each
 * method opens first with open(). The constructor sets the table name, the storage option read
 * from preferences, and a column array in Settings enum order. Bulk add and delete use that order
 * to map caret-separated row strings and to pick the key column. When an insert returns -1, the
 * adds fall back to an update keyed on the first column. Lookups go by ID or by code, and
 * single-row add watches the plan setting so that the first nonzero plan turns on the instructions
 * preference.
 */
package com.zalvolia.sfelite.datalayer.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.database.factories.DatabaseCursor;
import com.zalvolia.sfelite.database.tables.Settings;
import com.zalvolia.sfelite.datalayer.manager.CoreLayer;
import com.zalvolia.sfelite.object.Setting;
import com.zalvolia.sfelite.utilities.SyncUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class SettingLayer extends CoreLayer implements DatabaseCursor {
    /**
     * Preferences instance used by the constructor and by the single-row add to set the
     * instructions flag.
     */
    private PreferencesManager prefs = null;

    public SettingLayer(Context context) {
        super();
        this.context = context;
        table = Settings.class.getSimpleName();
        prefs = PreferencesManager.getInstance(context);
        // The stored storage option is kept as the database name passed to SyncUtil.delete.
        databaseName = prefs.getString("DATABASE_STORAGE_OPTION");

        // Each name is stored at its enum ordinal, so columns[j] names the j-th Settings constant
        // and incoming row fields must follow that order.
        columns = new String[Settings.values().length];
        for (Settings setting : Settings.values()) {
            columns[setting.ordinal()] = setting.toString();
        }
    }

    public void delete(ArrayList<String> rows, Handler handler) {
        // The first column in enum order serves as the key column for the delete.
        SyncUtil.delete(rows, table, columns[0], databaseName,
                context, handler);
    }

    public long add(ArrayList<String> rows, Handler handler) {
        try {
            Integer.valueOf(getValue(SettingIdentifiersStrings.SLP_PLAN_SETTING
                    .toString()));
        } catch (Exception e) {}

        open();
        // After the loop, id holds only the result for the last row.
        long id = -1L;
        int i = 0;
        // All rows share one transaction: if any row throws, setTransactionSuccessful is skipped,
        // endTransaction rolls every row back and -1 is returned.
        database.beginTransaction();
        try {
            for (String row : rows) {
                // The -1 limit keeps trailing empty fields, so "7^CODE^" yields "7", "CODE" and ""
                // rather than two values. A row with fewer fields than columns throws on
                // columnValues[j] and aborts the whole batch.
                String[] columnValues = row.split("\\^", -1);

                ContentValues contentValues = new ContentValues();

                for (int j = 0; j < columns.length; j++) {
                    contentValues.put(columns[j], columnValues[j]);
                }

                id = database.insert(table, null, contentValues);
                // Insert failed (row exists): update the existing row by its id
                if (id == -1L) {
                    // The key is dropped from the values, so the update changes only the other
                    // columns and the key appears only in the WHERE clause.
                    contentValues.remove(columns[0]);
                    // update returns the number of affected rows, so after this fallback id holds
                    // a row count rather than a row id.
                    id = database.update(table, contentValues, columns[0]
                            + " = ? ", new String[] {
                        columnValues[0]
                    });
                }
                // The index is passed before it is incremented, so the first row reports 0 and the
                // last reports rows.size() - 1.
                SyncUtil.updateProgress(handler, 1,
                        SyncUtil.buildSyncMessage(context, table, Events.ADD), rows.size(), i++);
                contentValues.clear();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            id = -1L;
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    public long add(Object row) {
        String[] values = (String[]) row;

        // oldPlanId stays 0 when the plan setting is missing or not numeric, because getValue then
        // returns "" and the parse failure is swallowed. It is read before the insert, so it
        // reflects the previous value.
        int oldPlanId = 0;
        try {
            oldPlanId = Integer.valueOf(getValue(SettingIdentifiersStrings.SLP_PLAN_SETTING
                    .toString()));
        } catch (Exception e) {}

        open();
        long id = -1L;
        try {
            ContentValues contentValues = new ContentValues();
            Settings[] settings = Settings.values();

            for (int j = 0; j < settings.length; j++) {
                // values must follow Settings enum order; values[1] and values[2] are read below
                // as the code and the value.
                contentValues.put(settings[j].toString(), values[j]);
            }

            id = database.insert(table, null, contentValues);

            // A plan is set for the first time: show the plan instructions
            if (values[1].trim().equals(
                    SettingIdentifiersStrings.SLP_PLAN_SETTING.toString())
                    && Integer.valueOf(values[2]) > 0 && oldPlanId == 0) {
                // For example, a previous plan of "" (0) and an incoming value of "4" set the
                // flag, while a previous plan of 2 does not.
                prefs.putBoolean("ENABLED_SLP_INSTRUCTIONS", true);
            }

            // If values[2] was not numeric, the parse above threw, so this fallback is skipped and
            // a failed insert returns -1.
            if (id == -1L) {
                contentValues.remove(settings[0].toString());
                id = database.update(table, contentValues, settings[0]
                        .toString() + " = ? ", new String[] {
                    values[0]
                });
            }
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void edit(Object row) {}

    @Override
    public void delete(Object row) {
        StringBuilder builder = new StringBuilder();
        // The row argument is turned into a string with String.valueOf and bound as the ID
        // parameter.
        builder.append(Settings.ID.toString()).append("=?");

        open();
        try {
            database.delete(table, builder.toString(), new String[] {
                String.valueOf(row)
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Setting get(Object row) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(table).append(" WHERE ")
                .append(Settings.ID.toString()).append(" = ?");

        open();
        Cursor cursor = null;
        Setting setting = null;
        try {
            cursor = database.rawQuery(builder.toString(), new String[] {
                String.valueOf(row)
            });
            // setting stays null when no row matches or the query throws.
            if (cursor.moveToFirst()) {
                setting = new Setting();
                setting.setId(cursor.getLong(cursor.getColumnIndex(Settings.ID.toString())));
                setting.setCode(cursor.getString(cursor.getColumnIndex(Settings.CODE.toString())));
                setting.setValue(cursor.getString(cursor.getColumnIndex(Settings.VALUE.toString())));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setting;
    }

    @Override
    public ArrayList<Setting> getAll() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(table);
        open();
        Cursor cursor = null;
        ArrayList<Setting> settings = null;
        try {
            cursor = database.rawQuery(builder.toString(), null);
            // cursorToList closes the cursor and returns null when it has no rows, so null means
            // either an empty table or a failed query.
            settings = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Plain insert with no update fallback: a row that cannot be inserted, such as a duplicate
     * key, yields -1.
     */
    public long add(Setting setting) {
        open();
        long id = -1L;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Settings.ID.toString(), setting.getId());
            contentValues.put(Settings.CODE.toString(), setting.getCode());
            contentValues.put(Settings.VALUE.toString(), setting.getValue());
            id = database.insert(table, null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public String getValue(long row) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(Settings.VALUE).append(" FROM ").append(table)
                .append(" WHERE ").append(Settings.ID).append(" = ?");

        open();
        // "" is returned when no row has this ID or the query throws.
        String value = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(builder.toString(), new String[] {
                String.valueOf(row)
            });
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getValue(String code) {
        // Lookups through this entry point may retry once.
        return getValue(code, true);
    }

    private String getValue(String code, boolean retry) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(Settings.VALUE).append(" FROM ").append(table)
                .append(" WHERE ").append(Settings.CODE).append(" = ?");

        open();
        String value = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(builder.toString(), new String[] {
                code
            });
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Retry the lookup once
            if (retry) return getValue(code, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public Object cursorToObject(Cursor cursor) {
        return null;
    }

    @Override
    public ArrayList<Setting> cursorToList(Cursor cursor) {
        // The list stays null, not empty, when the cursor has no rows. The cursor is closed in
        // both cases, so callers must not use it afterwards.
        ArrayList<Setting> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<Setting>();
            do {
                Setting setting = new Setting();

                setting.setId(cursor.getLong(cursor.getColumnIndex(Settings.ID.toString())));
                setting.setCode(cursor.getString(cursor.getColumnIndex(Settings.CODE.toString())));
                setting.setValue(cursor.getString(cursor.getColumnIndex(Settings.VALUE.toString())));

                list.add(setting);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
