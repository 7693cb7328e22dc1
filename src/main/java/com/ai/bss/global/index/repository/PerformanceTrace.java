/*
 * Logs start and elapsed times of operations through log4j at info level. The public begin logs a
 * start line and returns its clock reading, which the caller passes back to timeConsuming to log
 * the start, the end and the seconds taken. With info disabled or quietMode set, the public begin
 * and timeConsuming skip logging and return 0.
 */
package com.ai.bss.global.index.repository;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class PerformanceTrace {

    private static Logger log = Logger.getLogger(PerformanceTrace.class);

    private static boolean quietMode = false;


    public static Long timeConsuming(String content, Long startTime) {
        if (log.isInfoEnabled() && !quietMode) {
            long endTime = System.currentTimeMillis();
            // Milliseconds become fractional seconds, so 1500 ms prints as 1.5.
            float elapsedTime = (System.currentTimeMillis() - startTime) / 1000F;
            // %-60s left-justifies the content in a 60-character column so the time columns line
            // up across lines.
            String printContent = String.format("%-60s 开始时间:%s 结束时间:%s 执行耗时:%s秒", content,
                    DateUtils.timestampToDateTimeString(new Timestamp(startTime)),
                    DateUtils.timestampToDateTimeString(new Timestamp(endTime)), elapsedTime);
            log.info(printContent);
            return endTime;
        }
        return 0L;
    }

    private static void begin(String title, String content) {
        if (log.isInfoEnabled() && !quietMode) {
            String printContent = String.format("%-60s%s 开始时间:%s", title, content,
                    DateUtils.timestampToDateTimeString(new Timestamp(System.currentTimeMillis())));
            log.info(printContent);
        }
    }

    public static Long begin(String content) {
        if (log.isInfoEnabled() && !quietMode) {
            long startTime = System.currentTimeMillis();
            String printContent = String.format("%-60s 开始时间:%s", content,
                    DateUtils.timestampToDateTimeString(new Timestamp(startTime)));
            log.info(printContent);
            return startTime;
        }
        return 0L;
    }


}
