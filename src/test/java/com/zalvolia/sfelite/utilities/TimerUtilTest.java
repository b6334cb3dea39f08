package com.zalvolia.sfelite.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvolia.sfelite.constants.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class TimerUtilTest {

    @Test
    public void oneSnapshotGivesTheDateAndEveryFormatOfIt() throws Exception {
        assertSame(TimerUtil.getInstance(), TimerUtil.getInstance());

        long before = System.currentTimeMillis();
        TimerUtil.CurrentDate now = TimerUtil.getInstance().getCurrentDate();
        long after = System.currentTimeMillis();
        Date date = now.getDate();
        assertTrue(date.getTime() >= before - 1000 && date.getTime() <= after + 1000);

        assertTrue(now.getDate(Strings.BASIC_DATE_FORMAT).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(now.getDate(Strings.TIMELINE_CODE_DATE_FORMAT).matches("\\d{14}"));
        for (String format : new String[]{Strings.ATTENDANCE_DATETIME_FORMAT, Strings.ATTENDANCE_DATE_FORMAT,
                Strings.ATTENDANCE_TIME_FORMAT, Strings.ABOUT_UPDATE_DATE_FORMAT, "MMM dd, yyyy HH:mm:ss.SSS"}) {
            assertEquals(new SimpleDateFormat(format, Locale.getDefault()).format(date), now.getDate(format));
        }
        // The stamps of one snapshot name the same second.
        Date stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .parse(now.getDate(Strings.ATTENDANCE_DATETIME_FORMAT));
        assertEquals(date.getTime() / 1000, stamp.getTime() / 1000);
    }
}
