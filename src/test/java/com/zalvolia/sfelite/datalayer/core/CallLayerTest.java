package com.zalvolia.sfelite.datalayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLayerTest {

    // Fields 0-13 are required: doctor map, cycle day, status, planned, make-up, start, end,
    // latitude, longitude, reschedule day, signed day, retry count, joint call, quick sign.
    private static final String REQUIRED = "^7^3^1^0^2024-03-05 09:00:00^2024-03-05 09:10:00^14.5^121.0^0^0^2^0^1";

    private CallLayer calls;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager.getInstance(context).putString("DATABASE_STORAGE_OPTION", Strings.DATABASE_NAME);
        DataLayer.initialize(context);
        calls = DataLayer.call;
    }

    @Test
    public void hostRecordsAreStoredAndAPostedDateDecidesTheStatus() {
        // 21 fields each: provider, instruction, location time, proxy, confirmation mode, posted
        // flag and, last, the posted date. The first ends in an empty posted date.
        calls.add("101" + REQUIRED + "^gps^^^Dr. Cruz^^1^"
                + "|102" + REQUIRED + "^^^^^^0^2024-03-06 08:00:00");

        Call unposted = calls.get(101L, 7L);
        assertEquals(3, unposted.getStatus());
        assertEquals("gps", unposted.getProvider());
        assertEquals("Dr. Cruz", unposted.getDoctorProxy());
        assertEquals(2, unposted.getRetryCount());
        assertEquals("2024-03-05 09:10:00", unposted.getEndDateTime());
        assertNull(unposted.getLastPostedDate());

        Call posted = calls.get(102L, 7L);
        assertEquals(505, posted.getStatus());
        assertEquals("2024-03-06 08:00:00", posted.getLastPostedDate());

        // Only the notes of the call without a posted date are un-posted.
        for (Call call : new Call[]{unposted, posted}) {
            CallNote note = new CallNote();
            note.setCallId(call.getId());
            note.setCallNoteTypeId(1);
            note.setNotes("note " + call.getId());
            DataLayer.callNote.add(note);
        }
        List<CallNote> notes = DataLayer.callNote.getUnpostedCallNotes(0);
        assertEquals(1, notes.size());
        assertEquals("note " + unposted.getId(), notes.get(0).getNotes());
    }

    @Test
    public void aShortRecordStopsTheListAfterTheRecordsBeforeIt() {
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> calls.add("101" + REQUIRED + "|102^7^3|103" + REQUIRED));
        assertEquals(3, calls.get(101L, 7L).getStatus());
        assertNull(calls.get(102L, 7L));
        assertNull(calls.get(103L, 7L));
    }
}
