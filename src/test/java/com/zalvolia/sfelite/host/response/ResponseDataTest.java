/*
 * Plain JUnit, no Robolectric: parseStr splits newline-separated TAG=value lines into the data
 * table.
 */
package com.zalvolia.sfelite.host.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ResponseDataTest {

    @Test
    public void parseStrReadsTagValueLinesButNotTheLastLine() {
        ResponseData data = new ResponseData();
        // The '#' marks around the message are dropped, "3J01=" keeps an empty value, and the
        // closing ";" line adds no entry.
        data.parseStr("2J01=1\n2J02=#Login successful#\n3J01=\n3J39=5^R^Regular^1|6^H^Holiday^0\n;");

        assertEquals("1", data.getResponseCode());
        assertEquals("Login successful", data.getResponseMessage());
        assertEquals("", data.getValue("3J01"));
        assertEquals("5^R^Regular^1|6^H^Holiday^0", data.getValue("3J39"));
        assertFalse(data.getDataTable().containsKey(";"));
        assertEquals(4, data.getDataTable().size());
    }
}
