/*
 * Holds process-wide analysis state as public static mutable fields: the wells and control
 * fragments, the analysis and run directories both as path strings and as File objects, and
 * several parsed files, most paired with a map. Nothing here keeps the pairs in step; code that
 * assigns them must.
 */
package com.melsato.analysis;

import com.melsato.analysis.wells.ControlFragments;
import com.melsato.analysis.wells.Wells;
import com.melsato.parser.ParserFile;

import java.io.File;
import java.util.Map;

public class SGGlobal {
	public static Wells wells;
	public static ControlFragments controlFragments;
	public static String analysisDirPath;
	public static File analysisDir;
	public static String runDirPath;
	public static File runDir;
	public static ParserFile analysisParms;
	public static Map<String, Object> analysisMap;
	public static ParserFile dataRunParams;
	public static Map<String, Object> dataRunMap;
	public static ParserFile baseCaller;
	public static Map<String, Object> baseCallerMap;
	public static ParserFile runLog;
	public static ParserFile filterMetrics;
	public static Map<String, Object> filterMetricsMap;
	public static ParserFile runtimeMetrics;
	public static Map<String, Object> runtimeMetricsMap;
}
