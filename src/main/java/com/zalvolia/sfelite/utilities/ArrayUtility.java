/*
 * Converts between strings and lists. Text separated by commas or by double colons is split into
 * lists, with whitespace around each separator dropped. Lists are joined back with an optional
 * marker around every item. Lists are also copied into arrays, or into lists of each item's
 * toString value.
 */
package com.zalvolia.sfelite.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtility {
    public static ArrayList<String> csvToList(String csvString) {
        // The ends are trimmed first, so " a , b " gives [a, b]. An empty string gives a list
        // holding one empty string, and null throws.
        return new ArrayList<String>(Arrays.asList(csvString.trim().split("\\s*,\\s*")));
    }

    public static ArrayList<String> dcsvToList(String dcsvString) {
        return new ArrayList<String>(Arrays.asList(dcsvString.trim().split("\\s*::\\s*")));
    }

    public static String listToCsv(List<?> list, String marker) {
        if (list != null && list.size() != 0) {
            // With a null marker, items are appended bare; with marker "'", the list [x, y]
            // becomes 'x','y'.
            if (marker == null) {
                marker = "";
            }

            StringBuilder csvString = new StringBuilder();

            for (int i = 0; i < list.size(); ++i)
            {
                csvString
                        .append(marker)
                        .append(list.get(i))
                        .append(marker);

                if (i != list.size() - 1) {
                    csvString.append(",");
                }
            }

            return csvString.toString();
        } else {
            return "";
        }
    }

    /**
     * Unlike listToCsv, this does not check the list for null; an empty list still gives "".
     */
    public static String listToDcsv(List<?> list, String marker) {
        if (marker == null) {
            marker = "";
        }

        StringBuilder csvString = new StringBuilder();

        for (int i = 0; i < list.size(); ++i)
        {
            csvString
                    .append(marker)
                    .append(list.get(i))
                    .append(marker);

            if (i != list.size() - 1) {
                csvString.append("::");
            }
        }

        return csvString.toString();
    }

    public static String[] toStringArray(ArrayList<String> list) {
        String[] stockArr = new String[list.size()];
        stockArr = list.toArray(stockArr);
        return stockArr;
    }

    public static ArrayList<String> toStringArrayList(ArrayList<?> list) {
        // Null or empty input returns null rather than an empty list.
        ArrayList<String> result = null;

        if (list != null && list.size() > 0) {
            result = new ArrayList<>();
            for (Object item : list) {
                result.add(item.toString());
            }
        }

        return result;
    }
}
