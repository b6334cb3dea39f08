/*
 * Serializes TimelinePost objects with Serializer.serializeGroup and feeds the text back through
 * TimelinePostLayer.add(Object). The posts are then read back by doctor to check that every
 * checked field survives the round trip. The layer works on a fresh TimelinePosts table in a
 * temporary database file that SyncUtilTest also opens.
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalvolia.sfelite.database.tables.TimelinePosts;
import com.zalvolia.sfelite.datalayer.core.TimelinePostLayer;
import com.zalvolia.sfelite.datalayer.manager.OpenHelper;
import com.zalvolia.sfelite.object.TimelinePost;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    /**
     * Every post gets doctor 12 and type 3, with its created and modified times equal.
     */
    private static TimelinePost post(String code, String message, String created) {
        TimelinePost post = new TimelinePost();
        post.setCode(code);
        post.setDoctorId(12);
        post.setPostTypeId(3);
        post.setMessage(message);
        post.setCreatedDate(created);
        post.setModifiedDate(created);
        return post;
    }

    @Test
    public void groupIsReadBackByTheTimelinePostParser() {
        // An empty list serializes to an empty string, not a lone separator.
        assertEquals("", Serializer.serializeGroup(new ArrayList<TimelinePost>()));

        // The first message holds the platform line separator. The round trip must keep it inside
        // the record.
        String nl = System.getProperty("line.separator");
        String group = Serializer.serializeGroup(Arrays.asList(
                post("A1", "Updated" + nl + "Email", "2024-03-05 10:00:00"),
                post("A2", "Second", "2024-03-05 11:00:00")));

        Context context = RuntimeEnvironment.getApplication();
        // Here the preference holds a full file path, not a database name. OpenHelper opens
        // whatever it names.
        PreferencesManager.getInstance(context).putString("DATABASE_STORAGE_OPTION",
                new File(System.getProperty("java.io.tmpdir"), "sfelite-util-test.db").getPath());
        SQLiteDatabase db = OpenHelper.getInstance(context).getDatabase();
        // Dropping and recreating the table clears rows left in the same temp file by earlier
        // runs.
        db.execSQL("DROP TABLE IF EXISTS TimelinePosts");
        db.execSQL(TimelinePosts.ID.getTableQuery());

        // As TimelineManager reads a host list: records split on '|', each parsed by add(Object).
        TimelinePostLayer layer = new TimelinePostLayer(context);
        // The pattern "\\|" is escaped because a bare '|' in a regex is alternation and would
        // split between every character.
        for (String record : group.split("\\|")) {
            layer.add((Object) record);
        }

        // A1 must come back first and A2 second, in the order they were serialized.
        ArrayList<TimelinePost> posts = layer.getAllByDoctor(12L);
        assertEquals(2, posts.size());
        assertEquals("A1", posts.get(0).getCode());
        assertEquals("Updated" + nl + "Email", posts.get(0).getMessage());
        assertEquals(3, posts.get(0).getPostTypeId());
        assertEquals("2024-03-05 10:00:00", posts.get(0).getCreatedDate());
        assertEquals("A2", posts.get(1).getCode());
        assertEquals("Second", posts.get(1).getMessage());
    }
}
