/*
 * Tests SyncUtil.add and delete on a fresh DayTypes table in a temporary database file. Each call
 * reports progress to a Handler on the main looper. The test idles that looper, then checks the
 * kept copies of the posted messages. The columns array maps the '^' fields of each record onto
 * the table in order, with ID as the key.
 */
package com.zalvolia.sfelite.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilTest {

    private Context context;
    private SQLiteDatabase db;
    /**
     * Field 0 of a record goes to ID, 1 to CODE, 2 to NAME and 3 to ENABLED.
     */
    private final String[] columns = {"ID", "CODE", "NAME", "ENABLED"};
    private final ArrayList<Message> messages = new ArrayList<Message>();
    private Handler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same temp file as SerializerTest's. setUp drops and recreates the table, so each
        // test starts empty.
        PreferencesManager.getInstance(context).putString("DATABASE_STORAGE_OPTION",
                new File(System.getProperty("java.io.tmpdir"), "sfelite-util-test.db").getPath());
        db = OpenHelper.getInstance(context).getDatabase();
        db.execSQL("DROP TABLE IF EXISTS DayTypes");
        db.execSQL(DayTypes.ID.getTableQuery());
        // The Looper recycles a Message once it is handled, so each one is copied before it is
        // kept.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
    }

    /**
     * Returns null when no row has the given ID.
     */
    private String name(String id) {
        Cursor cursor = db.rawQuery("SELECT NAME FROM DayTypes WHERE ID = ?", new String[]{id});
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    @Test
    public void addInsertsNewRowsAndUpdatesExistingKeys() {
        // After keys 5 and 6 are inserted, add returns 6.
        long id = SyncUtil.add(new ArrayList<String>(Arrays.asList("5^R^Regular^1", "6^H^Holiday^0")),
                columns, "DayTypes", null, context, handler);
        assertEquals(6, id);
        // Key 5 exists: its other columns are rewritten, and the short record is skipped.
        assertEquals(1, SyncUtil.add(new ArrayList<String>(Arrays.asList("7^X", "5^R^Regular day^1")),
                columns, "DayTypes", null, context, handler));
        assertEquals("Regular day", name("5"));
        assertEquals("Holiday", name("6"));
        assertEquals(null, name("7"));

        // Progress messages wait on the main looper until it is idled. The two add calls post
        // three between them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, messages.size());
        Progress last = (Progress) messages.get(2).obj;
        // The last message, from the second call, has arg1 1. Its max of 2 is the list size and
        // its progress is 0.
        assertEquals(1, messages.get(2).arg1);
        assertEquals(SyncUtil.buildSyncMessage(context, "DayTypes", Events.ADD), last.getMessage());
        assertEquals(2, last.getMax());
        assertEquals(0, last.getProgress());
    }

    @Test
    public void deleteRemovesTheRowsWithTheGivenKeys() {
        SyncUtil.add(new ArrayList<String>(Arrays.asList("5^R^Regular^1", "6^H^Holiday^0", "7^L^Leave^1")),
                columns, "DayTypes", null, context, handler);
        // Key 8 has no row, and the call removes 5 and 7 without failing.
        SyncUtil.delete(new ArrayList<String>(Arrays.asList("5", "7", "8")), "DayTypes", "ID", null, context, handler);
        assertEquals(null, name("5"));
        assertEquals("Holiday", name("6"));
        assertEquals(null, name("7"));

        shadowOf(Looper.getMainLooper()).idle();
        Progress last = (Progress) messages.get(messages.size() - 1).obj;
        assertEquals(SyncUtil.buildSyncMessage(context, "DayTypes", Events.DEL), last.getMessage());
        // The last progress has a max of 3, the size of the key list, and a progress of 2.
        assertEquals(3, last.getMax());
        assertEquals(2, last.getProgress());
    }
}
