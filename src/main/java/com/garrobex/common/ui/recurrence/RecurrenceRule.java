/*
 * Holds a recurrence rule as separate fields and converts it to and from semicolon-separated
 * KEY=value text, such as FREQ=MONTHLY;INTERVAL=2;BYMONTHDAY=15. parse reads known keys into the
 * fields and splits list values on commas into RuleValueList instances. toString writes the fields
 * back in a fixed order, leaving out unset ones. The pages read and write the public fields
 * directly.
 */
package com.garrobex.common.ui.recurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import com.garrobex.common.log.Logger;

class RecurrenceRule {
    public String frequency = "DAILY";

    // Does not support GMT offsets
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);

    /**
     * 0 means unset: toString writes INTERVAL and COUNT only when they are 1 or more.
     */
    public int interval;
    public int count;

    public String weekStart = "";

    public Date until;

    public RuleValueList byDay = new RuleValueList();
    public RuleValueList byMonthDay = new RuleValueList();
    public RuleValueList byMonth = new RuleValueList();

    public void parse(String rule) {
        // Splitting on both ';' and '=' flattens the text into alternating keys and values, so
        // FREQ=DAILY;INTERVAL=3 yields FREQ, DAILY, INTERVAL, 3, and each known key consumes the
        // next token as its value.
        StringTokenizer tokenizer = new StringTokenizer(rule, ";=");
        while (tokenizer.hasMoreTokens()) {
            // Unknown keys are skipped without consuming a value, so their value token is read as
            // a key on the next pass.
            String token = tokenizer.nextToken();
            if (FREQ.equals(token)) {
                frequency = nextTokenOrThrow(tokenizer, token);
            } else if (UNTIL.equals(token)) {
                until = parseUntil(nextTokenOrThrow(tokenizer, token));
            } else if (COUNT.equals(token)) {
                // A non-numeric COUNT or INTERVAL throws NumberFormatException out of parse.
                count = Integer.parseInt(nextTokenOrThrow(tokenizer, token));
            } else if (INTERVAL.equals(token)) {
                interval = Integer.parseInt(nextTokenOrThrow(tokenizer, token));
            } else if (BYDAY.equals(token)) {
                // List values accumulate, so a repeated BYDAY key appends rather than replaces.
                byDay.addValues(nextTokenOrThrow(tokenizer, token));
            } else if (BYMONTHDAY.equals(token)) {
                byMonthDay.addValues(nextTokenOrThrow(tokenizer, token));
            } else if (BYMONTH.equals(token)) {
                byMonth.addValues(nextTokenOrThrow(tokenizer, token));
            } else if (WKST.equals(token)) {
                weekStart = nextTokenOrThrow(tokenizer, token);
            }
        }
    }

    private Date parseUntil(String value) {
        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            Logger.error("Recurrence", e.getMessage(), new Object[0]);
            // An unparsable UNTIL is logged and leaves until null, so toString omits it.
            return null;
        }
    }

    private String nextTokenOrThrow(StringTokenizer tokenizer, String lastToken) {
        try {
            return tokenizer.nextToken();
        } catch (NoSuchElementException nse) {
            // A key with no value at the end, as in "FREQ=DAILY;COUNT=", fails here.
            throw new IllegalArgumentException("Missing expected token, last token: " + lastToken);
        }
    }

    /**
     * Output order is fixed (FREQ, WKST, UNTIL, COUNT, INTERVAL, BYMONTH, BYMONTHDAY, BYDAY) and
     * may differ from the parsed text; FREQ is always written.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(FREQ).append('=').append(frequency);
        if (weekStart != null && weekStart.length() > 0) {
            builder.append(';').append(WKST).append('=').append(weekStart);
        }
        if (until != null) {
            builder.append(';').append(UNTIL).append('=').append(dateFormat.format(until));
        }
        if (count >= 1) {
            builder.append(';').append(COUNT).append('=').append(count);
        }
        if (interval >= 1) {
            builder.append(';').append(INTERVAL).append('=').append(interval);
        }

        if(!byMonth.isEmpty()) {
            builder.append(';').append(BYMONTH).append('=').append(byMonth);
        }

        if (!byMonthDay.isEmpty()) {
            builder.append(';').append(BYMONTHDAY).append('=').append(byMonthDay);
        }

        if(!byDay.isEmpty()) {
            builder.append(';').append(BYDAY).append('=').append(byDay);
        }

        return builder.toString();
    }

    public static final String FREQ = "FREQ";
    public static final String UNTIL = "UNTIL";
    public static final String COUNT = "COUNT";
    public static final String INTERVAL = "INTERVAL";
    public static final String BYDAY = "BYDAY";
    public static final String BYMONTHDAY = "BYMONTHDAY";
    public static final String BYMONTH = "BYMONTH";
    public static final String WKST = "WKST";

    /**
     * Keeps the values of one BY key in order, and toString joins them with commas, so ["2", "15"]
     * becomes "2,15".
     */
    public static class RuleValueList extends ArrayList<String> {

        public final void addValues(String value) {
            // StringTokenizer skips empty entries, so "2,,15" adds only two values.
            StringTokenizer values = new StringTokenizer(value, ",");
            while (values.hasMoreTokens()) {
                add(values.nextToken());
            }
        }

        public final String toString() {
            StringBuilder b = new StringBuilder();
            Iterator<String> i = iterator();
            while (i.hasNext()) {
                b.append(i.next());
                if (i.hasNext()) {
                    b.append(',');
                }
            }
            return b.toString();
        }
    }
}
