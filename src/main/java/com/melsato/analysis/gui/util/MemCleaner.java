/*
 * Static helper that sleeps the current thread and asks the JVM for a garbage collection,
 * optionally logging heap use before and after. All settings and readings are shared statics, so
 * each report measures change since the previous report from any caller. When disabled, cleanup
 * only logs.
 */
package com.melsato.analysis.gui.util;

import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemCleaner {
    private static final Log LOG = LogFactory.getLog(MemCleaner.class);
    private static Runtime runt = Runtime.getRuntime();
    private static long lastused;
    private static long used;
    private static long delta;
    /**
     * Pause length in milliseconds used by nap() and cleanup(); 30 unless changed by setNapTime.
     */
    private static long NAP_TIME = 30;
    private static boolean verbose;
    private static boolean disableCleanup;
    private static DecimalFormat dfmt = new DecimalFormat();

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private MemCleaner() {
        throw new AssertionError();
    }


    public static void nap() {
        try {
            Thread.currentThread().sleep(NAP_TIME);
        } catch (InterruptedException e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    public static void nap(long milliseconds) {
        try {
            Thread.currentThread().sleep(milliseconds);
        } catch (InterruptedException e) {
            LOG.warn(e.getMessage(), e);
        }
    }


    public static void cleanup() {
        if (disableCleanup) {
            LOG.debug("Declining to do MemCleaner.cleanup()");
        } else {
            if (verbose) {
                LOG.debug("MemCleaner.cleanup");
                report();
            }
            nap();
            System.gc();
            if (verbose) {
                report();
                LOG.debug("");
            }
        }
    }


    public static void report() {
        lastused = used;
        // Used heap is total minus free, so total 100 MB with 40 MB free gives 60 MB; since used
        // starts at zero, the first delta equals used.
        used = runt.totalMemory() - runt.freeMemory();
        delta = used - lastused;
        LOG.debug("MemCleaner report: delta=" + dfmt.format(delta) + ", used=" + dfmt.format(used) + ", total="
                + dfmt.format(runt.totalMemory()));
    }


    public static void setNapTime(long n) {
        NAP_TIME = n;
    }


    public static long getNapTime() {
        return NAP_TIME;
    }


    public static void setVerbose(boolean b) {
        verbose = b;
    }


    public static void setDisableCleanup(boolean b) {
        disableCleanup = b;
    }
}
