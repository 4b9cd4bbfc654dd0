/*
 * Checks the three differences: a span across midnight whose extra 59 seconds are truncated, and a
 * span longer than a day (1505 minutes).
 */
package com.zalravo.driver.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class TrackUtilsTest {
    private val format = "yyyy-MM-dd HH:mm:ss"

    @Test
    fun timeDifferencesInMinutesTextAndHours() {
        assertEquals(90L, TrackUtils.dateDiff("2026-12-01 23:30:00", "2026-12-02 01:00:59", format))
        assertEquals("25小时5分钟", TrackUtils.dateDiff2("2026-12-01 08:00:00", "2026-12-02 09:05:30", format))
        assertEquals(0.75, TrackUtils.dateDiff3("2026-12-01 08:00:00", "2026-12-01 08:45:00", format), 1e-9)
    }
}
