/*
 * Has no fields, so every instance is alike and serialize gives the same result each time.
 */
package com.zalvolia.sfelite.object;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;

/**
 * An image of a timeline post. Nothing in the app fills one yet; serialize writes no fields.
 */
public class PostImage implements Serializable {

    @Override
    public String serialize() {
        return "";
    }
}
