/*
 * Checks two DateUtils helpers against a fixed now. The start of N days ago is midnight N days
 * earlier unless the threshold is later, in which case the threshold wins; the end of yesterday is
 * yesterday's last millisecond.
 */
package com.ai.bss.global.index.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    private final Date now = DateUtils.dateTimeStringToDate("2026-03-10 15:30:00.000");

    @Test
    void beginOfManyDaysAgoStopsAtThreshold() {
        assertEquals("2026-03-07 00:00:00.000", DateUtils.getBeginOfManyDaysAgo(now, -3, "2026-01-01 00:00:00.000"));
        // The threshold falls after the computed midnight, so it comes back unchanged.
        assertEquals("2026-03-08 12:00:00.000", DateUtils.getBeginOfManyDaysAgo(now, -3, "2026-03-08 12:00:00.000"));
    }

    @Test
    void endOfYesterday() {
        assertEquals("2026-03-09 23:59:59.999", DateUtils.getEndOfYesterday(now));
    }
}
