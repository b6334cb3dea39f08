/*
 * Builds four fixed DayType records on each call, with ids 1 to 4 and codes R, H, S and W, of
 * which only the regular type is enabled. It returns them in a new list typed as Serializable.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.object.DayType;

import java.util.ArrayList;

public class MockDayTypeTable {

    public static ArrayList<Serializable> getAll() {
        ArrayList<Serializable> mockDatas = new ArrayList<Serializable>();

        DayType regular = new DayType();//Regular
        regular.setId(1);
        regular.setCode("R");
        regular.setName("Regular");
        regular.setEnabled(true);

        DayType holiday = new DayType(); //Holiday
        holiday.setId(2);
        holiday.setCode("H");
        holiday.setName("Holiday");
        holiday.setEnabled(false);

        DayType special = new DayType();//Special
        special.setId(3);
        special.setCode("S");
        special.setName("Special");
        special.setEnabled(false);

        DayType weekend = new DayType();//Weekend
        weekend.setId(4);
        weekend.setCode("W");
        weekend.setName("Weekend");
        weekend.setEnabled(false);

        // Add order sets list order, so each record sits at index id minus 1. The objects are new
        // on each call, so callers may change them freely.
        mockDatas.add(regular);
        mockDatas.add(holiday);
        mockDatas.add(special);
        mockDatas.add(weekend);

        return mockDatas;
    }
}
