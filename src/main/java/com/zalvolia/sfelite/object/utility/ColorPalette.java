/*
 * Supplies fixed colour lists for charts as Android colour ints. Each static factory makes a new
 * ColorPalette and refills the one static colors array. getColors on any instance returns whatever
 * array the latest factory built. Read the colours, or keep the array, before another factory
 * runs, or an older palette object will return the new set.
 */
package com.zalvolia.sfelite.object.utility;

import android.graphics.Color;

public class ColorPalette {

    /**
     * Shared by all instances. Each init replaces it with a new array, so an array already taken
     * from getColors keeps its old values.
     */
    private static int[] colors;
    /**
     * Overwritten on every factory call and read only as the return value.
     */
    private static ColorPalette colorPalette;

    /**
     * Four colours, valid indexes 0 to 3.
     */
    public static ColorPalette getCallSalesPerformancePalette() {
        colorPalette = new ColorPalette();
        initCollSalesColors();
        return colorPalette;
    }

    public static ColorPalette getCallRateBreakdownPalette() {
        colorPalette = new ColorPalette();
        initCallRateColors();
        return colorPalette;
    }

    public static ColorPalette getCallReachBreakdownPalette() {
        colorPalette = new ColorPalette();
        initCallReachColors();
        return colorPalette;
    }

    public static ColorPalette getCallConcentrationBreakdownPalette() {
        colorPalette = new ColorPalette();
        initCallConcentrationColors();
        return colorPalette;
    }

    /**
     * Private, so palettes come only from the static factories.
     */
    private ColorPalette() {
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string; every literal in
     * these init methods is a six-digit #RRGGBB value.
     */
    private static void initCollSalesColors() {
        colors = new int[4];
        colors[0] = Color.parseColor("#294073");
        colors[1] = Color.parseColor("#0D7F33");
        colors[2] = Color.parseColor("#D36928");
        colors[3] = Color.parseColor("#CCCA02");
    }

    /**
     * Twenty slots, indexes 0 to 19. An index of 20 or more throws ArrayIndexOutOfBoundsException,
     * so a chart with more series must wrap, for example with index % 20, where series 23 takes
     * slot 3.
     */
    private static void initCallRateColors() {
        colors = new int[20];
        colors[0] = Color.parseColor("#002147");
        colors[1] = Color.parseColor("#0047AB");
        colors[2] = Color.parseColor("#1560BD");
        colors[3] = Color.parseColor("#6082B6");
        colors[4] = Color.parseColor("#00FFFF");
        colors[5] = Color.parseColor("#264348");
        colors[6] = Color.parseColor("#008080");
        colors[7] = Color.parseColor("#96C8A2");
        colors[8] = Color.parseColor("#007FFF");
        colors[9] = Color.parseColor("#1D2951");
        colors[10] = Color.parseColor("#3F00FF");
        colors[11] = Color.parseColor("#324AB2");
        colors[12] = Color.parseColor("#5D76CB");
        colors[13] = Color.parseColor("#9683EC");
        colors[14] = Color.parseColor("#000080");
        colors[15] = Color.parseColor("#0000FF");
        colors[16] = Color.parseColor("#007BA7");
        colors[17] = Color.parseColor("#1974D2");
        colors[18] = Color.parseColor("#00BFFF");
        colors[19] = Color.parseColor("#6699CC");
    }

    /**
     * Same twenty-slot layout. Some literals use lower-case hex, which parseColor reads the same
     * as upper case.
     */
    private static void initCallReachColors() {
        colors = new int[20];
        colors[0] = Color.parseColor("#008000");
        colors[1] = Color.parseColor("#00FF00");
        colors[2] = Color.parseColor("#C5E946");
        colors[3] = Color.parseColor("#003300");
        colors[4] = Color.parseColor("#52a363");
        colors[5] = Color.parseColor("#b1f10c");
        colors[6] = Color.parseColor("#507642");
        colors[7] = Color.parseColor("#3D5229");
        colors[8] = Color.parseColor("#28b20a");
        colors[9] = Color.parseColor("#2afaa0");
        colors[10] = Color.parseColor("#5D785D");
        colors[11] = Color.parseColor("#3B5E2B");
        colors[12] = Color.parseColor("#40664D");
        colors[13] = Color.parseColor("#BDFCC9");
        colors[14] = Color.parseColor("#778737");
        colors[15] = Color.parseColor("#5e8b36");
        colors[16] = Color.parseColor("#5B9C64");
        colors[17] = Color.parseColor("#1efcbc");
        colors[18] = Color.parseColor("#646F5E");
        colors[19] = Color.parseColor("#2bbc4e");
    }

    /**
     * Same twenty-slot layout as the other breakdown palettes.
     */
    private static void initCallConcentrationColors() {
        colors = new int[20];
        colors[0] = Color.parseColor("#FF5000");
        colors[1] = Color.parseColor("#FF8672");
        colors[2] = Color.parseColor("#FF9015");
        colors[3] = Color.parseColor("#FF661C");
        colors[4] = Color.parseColor("#FDAA62");
        colors[5] = Color.parseColor("#FF4C00");
        colors[6] = Color.parseColor("#E07800");
        colors[7] = Color.parseColor("#FF6A36");
        colors[8] = Color.parseColor("#95361D");
        colors[9] = Color.parseColor("#B86200");
        colors[10] = Color.parseColor("#FFA389");
        colors[11] = Color.parseColor("#FF4710");
        colors[12] = Color.parseColor("#D53E22");
        colors[13] = Color.parseColor("#BE4C00");
        colors[14] = Color.parseColor("#FF9C6C");
        colors[15] = Color.parseColor("#E14500");
        colors[16] = Color.parseColor("#D88724");
        colors[17] = Color.parseColor("#FFB058");
        colors[18] = Color.parseColor("#A85420");
        colors[19] = Color.parseColor("#FF8100");
    }
}
