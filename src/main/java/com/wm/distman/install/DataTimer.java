/*
 * Measures wall-clock milliseconds since construction or the last reset() and writes the result to
 * DebugLog, optionally with a throughput figure derived from a byte count.
 */
package com.wm.distman.install;

import java.util.Date;

public class DataTimer {
    long beginTime;

    public DataTimer(String msg) {
        reset(msg);
    }

    public void reset(String msg) {
        beginTime = (new Date()).getTime();
        DebugLog.println("DT> DataTimer: begin (" + msg + ")");
    }
    
    public void end(String msg) {
        long endTime = (new Date()).getTime();
        long diffTime = endTime - beginTime;
        DebugLog.println("DT> DataTimer: " + diffTime + " msecs elapsed (" + msg + ")");
    }


    public void end(String msg, long bytes) {
        long endTime = (new Date()).getTime();
        long diffTime = endTime - beginTime;
        // With zero elapsed milliseconds the rate cannot be computed, so it logs only this message
        // and skips the elapsed-time line.
        if (diffTime == 0) {
            DebugLog.println("DT> DataTimer: infinite KB/sec");
            return;
        }

        // Bytes per millisecond equals thousands of bytes per second; for example, 2,000,000 bytes
        // over 500 ms gives 4000.
        long kbPerSec = (long)((double)bytes / diffTime);

        DebugLog.println("DT> DataTimer: " + diffTime + " msecs elapsed, " +
                         kbPerSec + " KB/sec" + " (" + msg + ")");

    }

}
