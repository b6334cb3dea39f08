/*
 * serializeGroup walks the items in list order and writes '|' before every item except the first,
 * so no separator leads or trails.
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

import java.util.List;

/**
 * Joins records into the host's list format: each item's serialize() ('^'-separated fields),
 * with records separated by '|', the separator the *Layer parsers split on.
 */
public class Serializer {

    /**
     * Two items give "a^b|c^d"; an empty list gives "" and a single item only its own record.
     */
    public static String serializeGroup(List<? extends Serializable> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append("|");
            }
            // A null element throws here, because serialize is called on it.
            builder.append(items.get(i).serialize());
        }
        return builder.toString();
    }
}
