/*
 * Validates an email string against the platform email pattern and returns a plain boolean.
 */
package com.zalvolia.sfelite.utilities;

import android.util.Patterns;

/**
 * Checks an email address against Android's Patterns.EMAIL_ADDRESS.
 */
public class EmailValidator {

    /**
     * The whole text must match; null is not accepted.
     */
    public boolean validate(String email) {
        // The null check comes first because matcher would throw on null; matches then requires
        // the whole string to fit, not just a part.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
