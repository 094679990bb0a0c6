/*
 * Locates the image directory, image log and analysis parameter files under a run's root directory
 * and turns them into frame and region data. Frames come from the image log: each "image" keyword
 * in each "imageSuperStep" group becomes one entry, whose file is the last path segment of
 * argument 1 resolved in the image directory and whose step number counts from 1. When the log
 * file is absent, getFrameList(File) substitutes a generated 500-frame list instead. Each parsing
 * method catches ParserFileException, so callers get whatever was collected before the failure.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.image.FrameRecord;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageFileUtils {
	private static final Log log = LogFactory.getLog(ImageFileUtils.class);

	/**
	 * Returns the number of images for the ICR rootDir.
	 */
	public int getNumFrames(File rootDir) {
		File imageLog = new File(rootDir, "imageLog.parse");
		File imageDir = new File(rootDir, "rawImages");
		// This goes straight to the log parse, without the existence check in getFrameList(File),
		// so a missing log does not produce the generated 500-frame list here.
		return getNumFrames(imageDir, imageLog);
	}

	public int getNumFrames(File imageDir, File imageLog) {
		return getFrameList(imageDir, imageLog).size();
	}
	
	/**
	 * This uses the same traversal as getFrameList(File, File) but keeps only the files; e.g. an
	 * argument "run/raw/00012.pif" yields imageDir/00012.pif.
	 */
	public Collection getFrameFiles(File imageDir, File imageLog) {
		Collection<File> frameFiles = new LinkedList<File>();
		try {
			ParserFile imageLogParserFile = ParserFile.parse(imageLog, true);
			for (ParserGroup imageSuperStepGroup = imageLogParserFile.getFirstGroup("imageSuperStep"); imageSuperStepGroup != null; imageSuperStepGroup = imageLogParserFile
					.getNextGroup("imageSuperStep")) {
				for (ParserKeyword imageKeyword = imageSuperStepGroup.getFirstKeyword("image"); imageKeyword != null; imageKeyword = imageSuperStepGroup
						.getNextKeyword("image")) {
					String[] splitPath = imageKeyword.getArgumentString(1).split("/");
					File imageFile = new File(imageDir, splitPath[splitPath.length - 1]);
					frameFiles.add(imageFile);
				}
			}
		} catch (ParserFileException e) {
			log.error(e.getMessage(), e);
		}
		return frameFiles;
	}

	public List<FrameRecord> getFrameList(File rootDir) {
		// The code falls back to generated names only when imageLog.parse does not exist; an
		// existing but unparsable log yields an empty or partial list instead.
		if (getImageLog(rootDir) == null) {
			return dummyFrameList(getImageDir(rootDir));
		}
		return getFrameList(getImageDir(rootDir), getImageLog(rootDir));
	}

	// This is a method used when we can't find the imageLog.parse file
	// to get the frame info from. We use this method to generate a fictional
	// list of frames using a default, generic file naming convention.
	public List<FrameRecord> dummyFrameList(File imageDir) {
		int stepNum = 0;
		int max = 500;
		List<FrameRecord> frameList = new ArrayList<FrameRecord>(max);

		// create frame names from the super steps
		for (int i = 0; i < max; i++) {
			String path = "";
			// create the image names for each of the supersteps
			if (i < 10) {
				path = "0000" + i;
			} else if (i < 100) {
				path = "000" + i;
			} else if (i < 1000) {
				path = "00" + i;
			} else if (i < 10000) {
				path = "0" + i;
			} else if (i < 100000) {
				path = "" + i;
			}
			path = path + ".pif";

			// create the selector descriptions for each of the super steps
			String name;
			switch (i) {
			case 0:
			case 1:
				name = "WASH APY ?";
				break;

			case 2:
				name = "WASH SUB ?";
				break;

			case 3:
			case 5:
				name = "SUB ?";
				break;

			case 4:
			case 6:
				name = "WASH ?";
				break;

			case 7:
				name = "PREP PPI ?";
				break;

			case 8:
				name = "PPI ?";
				break;

			// From i = 9 on, odd indices get the wash label and even ones cycle through four
			// labels: i = 10 gives cycle 0 (T), 12 gives A, 14 gives C, 16 gives G, and 18 wraps
			// back to T.
			default:
				if ((i % 2) == 1) {
					name = "WASH ?";
				} else {
					int cycle = (i - 10) / 2;
					cycle = cycle % 4;
					switch (cycle) {
					case 0:
						name = "T ?";
						break;

					case 1:
						name = "A ?";
						break;

					case 2:
						name = "C ?";
						break;

					default:
						name = "G ?";
						break;
					}
				}
			}

			File imageFile = new File(imageDir, path);
			FrameRecord frame = new FrameRecord(name, imageFile, stepNum + 1);
			frameList.add(frame);
			stepNum++;
		}

		return frameList;

	}

	public List<FrameRecord> getFrameList(File imageDir, File imageLog) {
		List<FrameRecord> frameList = new ArrayList<FrameRecord>();
		try {
			ParserFile imageLogParserFile = ParserFile.parse(imageLog, true);
			int stepNum = 0;
			for (ParserGroup imageSuperStepGroup = imageLogParserFile.getFirstGroup("imageSuperStep"); imageSuperStepGroup != null; imageSuperStepGroup = imageLogParserFile
					.getNextGroup("imageSuperStep")) {
				for (ParserKeyword imageKeyword = imageSuperStepGroup.getFirstKeyword("image"); imageKeyword != null; imageKeyword = imageSuperStepGroup
						.getNextKeyword("image")) {
					String[] splitPath = imageKeyword.getArgumentString(1).split("/");
					// Argument 3 supplies the frame's display name.
					String name = imageKeyword.getArgumentString(3);
					// A failure building one record is logged and skipped without advancing
					// stepNum, so step numbers stay contiguous across the kept frames.
					try {
						File imageFile = new File(imageDir, splitPath[splitPath.length - 1]);
						frameList.add(new FrameRecord(name, imageFile, stepNum + 1));
						stepNum++;
					} catch (Exception e) {
						log.warn(e.getMessage(), e);
					}
				}
			}
			return frameList;
		} catch (ParserFileException e) {
			return frameList;
		}
	}

	public File getImageDir(File rootDir) {
		return new File(rootDir, "rawImages");
	}

	public File getImageDir(String rootDir) {
		return new File(rootDir, "rawImages");
	}

	/**
	 * Returns the imageLog file from the ICR rootDir or null if it does not exist.
	 */
	public File getImageLog(File rootDir) {
		File ans = new File(rootDir, "imageLog.parse");
		if (ans.exists()) {
			return ans;
		} else {
			return null;
		}
	}

	public File getAnalysisParamsFile(File analysisDir) {
		return new File(analysisDir, "analysisParms.parse");
	}

	public List getRegionNames(File analysisDir) {
		return getRegionNamesInParams(getAnalysisParamsFile(analysisDir));
	}

	/**
	 * Collects the "name" argument of each "region" subgroup in file order; an absent group or a
	 * parse failure gives an empty or partial list, never null.
	 */
	public List<String> getRegionNamesInParams(File analysisParams) {
		List<String> regionNames = new ArrayList<String>();
		try {
			ParserFile parserFile = ParserFile.parse(analysisParams, true);
			ParserGroup regionsGroup = parserFile.getFirstGroup("regionsToProcess");
			if (regionsGroup == null) {
				return regionNames;
			}
			for (ParserGroup regionGroup = regionsGroup.getFirstSubGroup("region"); regionGroup != null; regionGroup = regionsGroup.getNextSubGroup("region")) {
				regionNames.add(regionGroup.getArgumentString("name"));
			}
		} catch (ParserFileException e) {
			log.error(e.getMessage(), e);
		}
		return regionNames;
	}
}
