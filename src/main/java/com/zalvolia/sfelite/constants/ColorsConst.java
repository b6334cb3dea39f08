/*
 * Supplies a fixed palette of twelve dashboard colors as ARGB ints parsed from hex strings.
 */
package com.zalvolia.sfelite.constants;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorsConst {

    /**
     * Builds a fresh list on every call, so changes a caller makes do not carry over to the next
     * call; the entries keep the order listed here.
     */
    public static ArrayList<Integer> getDashboardColors() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#337FCD"));
        colors.add(Color.parseColor("#4A3FD4"));
        colors.add(Color.parseColor("#27CF98"));
        colors.add(Color.parseColor("#094D93"));
        colors.add(Color.parseColor("#1B119D"));
        colors.add(Color.parseColor("#009665"));

        colors.add(Color.parseColor("#0F67C3"));
        colors.add(Color.parseColor("#291CCA"));
        colors.add(Color.parseColor("#5595D8"));
        colors.add(Color.parseColor("#6960DD"));
        colors.add(Color.parseColor("#4BDAAB"));
        colors.add(Color.parseColor("#80B2E5"));

        return colors;
    }
}
