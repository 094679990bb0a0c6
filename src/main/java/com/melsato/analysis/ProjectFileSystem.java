/*
 * Creates and checks project directories, a project directory being one that holds the marker file
 * named by getMelsaToProjectXML. An instance builds its one directory through createProjectDir and
 * addToProjectXML, recording each path it creates so cleanupCreatedFiles can remove them; the
 * static checks need no instance.
 */
package com.melsato.analysis;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ProjectFileSystem {
	private final static Resources RESOURCES = ResourceFactory.get(ProjectFileSystem.class);
	private static String MelsaToProjectXML = "454Project.xml";
	/**
	 * Paths are kept in creation order, parents before children, which cleanupCreatedFiles relies
	 * on.
	 */
	private final List<File> createdFiles = new Vector<File>();
	private final File projectDir;
	/**
	 * Subdirectory names made inside each new project directory; being static,
	 * setGeneralProjectDirs changes them for every instance.
	 */
	private static String[] generalProjectDirs = {"sff"};
	
	public ProjectFileSystem(File projectDir) {
		this.projectDir = projectDir;
	}

	/**
	 * Walks backwards so subdirectories and the marker file are deleted before the project
	 * directory, since File.delete fails on a non-empty directory.
	 */
	public void cleanupCreatedFiles() {
		for (int i = getCreatedFiles().size()-1; i >= 0; i--) {
			File currFile = createdFiles.get(i);
			currFile.delete();
		}
	}

	public static String getFileChooserProjectDescription() {
		return RESOURCES.getString("FILECHOOSER_454PROJECT_DESCRIPTION");
	}
	
	public static boolean isMelsaToProjectDir(String path) {
		return isMelsaToProjectDir(new File(path));
	}
	public static boolean isMelsaToProjectDir(File f) {
		File projectMarkerFile = new File(f, getMelsaToProjectXML());
		return projectMarkerFile.exists();
	}
	/**
	 * Only ancestors are tested, starting at the parent, so a project directory itself counts only
	 * if it lies inside another; the walk ends at the root, where getParentFile gives null.
	 */
	public static boolean isInsideMelsaToProjectDir(File f) {
		File parent = f.getParentFile();
		while (parent != null) {
			if (isMelsaToProjectDir(parent)) {
				return true;
			}
			parent = parent.getParentFile();
		}
		return false;
	}
	
	/**
	 * Does nothing when the marker file exists; otherwise creates it empty, records it, and turns
	 * a false createNewFile or an IOException into a CREATE error.
	 */
	public void addToProjectXML() throws ProjectFileSystemException {
		File projectXML = new File(getProjectDir(), getMelsaToProjectXML());
		if (!projectXML.exists()) {
			boolean problemWithXML = false;
			try {
				problemWithXML = !projectXML.createNewFile();
				addCreatedFile(projectXML);
			}
			catch (IOException e) {
				problemWithXML = true;
			}
			if (problemWithXML) {
				throw new ProjectFileSystemException(ProjectFileSystemException.Error.CREATE, projectXML);
			}
		}
	}
	
	public File getProjectDir() {
		return projectDir;
	}
	
	private List<File> getCreatedFiles() {
		return createdFiles;
	}
	public void addCreatedFile(File file) {
		createdFiles.add(file);
	}
	
	/**
	 * Checks run in order: an existing target is DUPLICATE, then its parent (the current directory
	 * when the path has none) must exist and be writable, then mkdir must succeed.
	 */
	public void createProjectDir() throws ProjectFileSystemException {
		if (projectDir.exists())
			throw new ProjectFileSystemException(ProjectFileSystemException.Error.DUPLICATE, projectDir);
		File projectParent = projectDir.getParentFile();
		if (projectParent == null)
			projectParent = new File(".");
		if (!projectParent.exists())
			throw new ProjectFileSystemException(ProjectFileSystemException.Error.NOTEXISTS, projectParent);
		else if (!projectParent.canWrite())
			throw new ProjectFileSystemException(ProjectFileSystemException.Error.WRITE, projectParent);
		else if (!projectDir.mkdir())
			throw new ProjectFileSystemException(ProjectFileSystemException.Error.CREATE, projectDir);
		
		addCreatedFile(projectDir);
		
		for (String subDir : getGeneralProjectDirs()) {
			File nextDir = new File(projectDir, subDir);
			if (!nextDir.exists()) {
				if (!nextDir.mkdir()) {
					throw new ProjectFileSystemException(ProjectFileSystemException.Error.CREATE, nextDir);
				}
				addCreatedFile(nextDir);
			}
		}
	}
	/**
	 * @return the name of the project marker file
	 */
	public static String getMelsaToProjectXML() {
		return MelsaToProjectXML;
	}
	public static String[] getGeneralProjectDirs() {
		return generalProjectDirs;
	}
	public static void setGeneralProjectDirs(String[] generalProjectDirs) {
		ProjectFileSystem.generalProjectDirs = generalProjectDirs;
	}
}
