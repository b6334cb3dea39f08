package com.zalvolia.sfelite.utilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Numeric related utility methods
 *
 */
public class NumberUtility
{
    /**
     * Enumeration representing available rounding methods
     */
    public enum RoundingMethod
    {
        DISABLED,
        ROUND_OFF,
        ROUND_UP,
        ROUND_DOWN
    }

    /**
     * Enumeration indicating metric prefixes
     */
    public enum MetricPrefix
    {
        /**
         * Divisors are decimal powers of 1000. Example: 2,500,000 with MILLION and pattern "0.0"
         * gives "2.5M". BILLION uses "B", not the SI "G".
         */
        BASE (""         , ""        , 1d),
        THOUSAND ("k"    , "Thousand", 1000d),
        MILLION ("M"     , "Million" , 1000d * 1000d),
        BILLION ("B"     , "Billion" , 1000d * 1000d * 1000d);

        private String prefix;
        private String description;
        private double divisor;

        MetricPrefix (String prefix, String description, double divisor)
        {
            this.prefix = prefix;
            this.description = description;
            this.divisor = divisor;
        }

        public String getPrefix ()
        {
            return prefix;
        }

        public String getDescription ()
        {
            return description;
        }

        public double getDivisor ()
        {
            return divisor;
        }
    }

    /**
     * Generate a random integer between two numbers
     *
     * @param min Lower limit
     * @param max Upper limit
     *
     * @return Random integer between min and max
     */
    public static int generateRandomInt (int min, int max)
    {
        // Add 1 to make the upper limit inclusive
        return min + (int) (Math.random () * ((max - min) + 1));
    }

    /**
     * Converts a double to a string with a certain pattern
     *
     * @param value   Value to be converted
     * @param pattern Pattern to apply (Examples: "000 000.00", "000,000,000.00", "###,###.00", "000.0000")
     *
     * @return "Pattern" formatted string
     */
    public static String convertToPattern (double value, String pattern)
    {
        // Separators follow the device's default locale. Example: 1234.5 with "###,###.00" gives
        // "1,234.50" in US English and "1.234,50" in German.
        return convertNumber (value, pattern);
    }

    /**
     * Converts an long value to a string with a certain pattern
     *
     * @param value   Value to be converted
     * @param pattern Pattern to apply (Examples: "000 000.00", "000,000,000.00", "###,###.00", "000.0000")
     *
     * @return "Pattern" formatted string
     */
    public static String convertToPattern (long value, String pattern)
    {
        return convertNumber (value, pattern);
    }

    /**
     * Formats a number with the given pattern in the default locale
     */
    private static String convertNumber (Object number, String pattern)
    {
        // An invalid pattern throws IllegalArgumentException, as does a number argument that is
        // not a Number.
        DecimalFormat decimalFormat = new DecimalFormat (pattern);

        return decimalFormat.format (number);
    }

    /**
     * Formats a number with the given pattern using US number symbols
     */
    public static String convertNumberDefaultLocale (Object number, String pattern)
    {
        // Output always uses '.' for decimals and ',' for grouping, whatever the device locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

        decimalFormat.applyPattern (pattern);

        return decimalFormat.format (number);
    }

    /**
     * Converts a double to a string with a certain pattern
     *
     * @param value   Value to be converted
     * @param pattern Pattern to apply (Examples: "000 000.00", "000,000,000.00", "###,###.00", "000.0000")
     *
     * @return "Pattern" formatted string
     */
    public static String convertToPattern (double value, String pattern, int decimalLength)
    {
        return convertNumber (value, pattern, decimalLength);
    }

    /**
     * Converts an long value to a string with a certain pattern
     *
     * @param value   Value to be converted
     * @param pattern Pattern to apply (Examples: "000 000.00", "000,000,000.00", "###,###.00", "000.0000")
     *
     * @return "Pattern" formatted string
     */
    public static String convertToPattern (long value, String pattern, int decimalLength)
    {
        return convertNumber (value, pattern, decimalLength);
    }

    /**
     * Formats a number with the given pattern and a fixed number of fraction digits
     */
    private static String convertNumber (Object number, String pattern, int decimalLength)
    {
        DecimalFormat decimalFormat = new DecimalFormat (pattern);

        // Setting both limits fixes the fraction length regardless of the pattern. Example: 0.125
        // with length 2 gives "0.12" under DecimalFormat's default HALF_EVEN rounding.
        decimalFormat.setMinimumFractionDigits (decimalLength);
        decimalFormat.setMaximumFractionDigits (decimalLength);

        return decimalFormat.format (number);
    }

    /**
     * Removes leading zeros, keeping a single zero if the string only consists of zeros
     */
    public static String removeLeadingZeros (String orderNumberString)
    {
        // The lookahead keeps the last zero: "00120" gives "120", "000" gives "0", and "" stays
        // "". A null input throws NullPointerException.
        return orderNumberString.replaceFirst ("^0+(?!$)", "");
    }

    /**
     * Largest multiple of val not above whole, cast to int. Example: (17, 5) gives 15 and (-7, 5)
     * gives -10. A val of 0 always gives 0, because NaN casts to 0.
     */
    public static int roundDown (double whole, double val)
    {
        int result = (int) (Math.floor (whole / val) * val);
        return result;
    }

    /**
     * Converts a double to a string and appends the metric prefix
     *
     * @param value        Value to be converted
     * @param pattern      Pattern to apply (Examples: "000 000.00", "000,000,000.00", "###,###.00", "000.0000")
     * @param metricPrefix Metric prefix enumeration instance
     *
     * @return "Pattern" formatted string to metric prefix pattern
     */
    public static String convertToMetricPrefix (double value, String pattern, MetricPrefix metricPrefix)
    {
        // Calculate the value in the appropriate prefix unit
        value = value / metricPrefix.getDivisor ();
        StringBuilder stringBuilder = new StringBuilder ();

        // With no pattern, only the prefix is returned and the value is dropped. Example: MILLION
        // gives "M".
        if (pattern != null)
        {
            // Apply pattern and append prefix
            stringBuilder.append (convertToPattern (value, pattern)).append (metricPrefix.getPrefix ());
        }
        else
        {
            // Append the prefix
            stringBuilder.append (metricPrefix.getPrefix ());
        }

        return  stringBuilder.toString ();
    }

    /**
     * Converts a decimal value to percent value
     *
     * @param value Value to be converted
     *
     * @return Percent value
     */
    public static double decimalToPercent (double value)
    {
        // Example: 0.25 gives 25.0.
        return value * 100;
    }

    /**
     * Converts a percent value to decimal value
     *
     * @param value Value to be converted
     *
     * @return Decimal value
     */
    public static double percentToDecimal (double value)
    {
        return value * 0.01;
    }
}
