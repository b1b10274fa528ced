package net.meldaro.android.vlchd.gui.control;

import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Allows to traverse the file system of the device VlcHD is installed on.
 *
 */
class LocalFileBrowser {
	
	private String currentDirectory;
	private String[] cachedFileNames;
	
	private static class MyFileComparator implements Comparator<File> {

		// dirs first, files then
		@Override
		public int compare(File file1, File file2) {
			// Directories come before files, and each group is sorted case-insensitively. For
			// example, "b/" sorts before "A.mp3", which sorts before "c.mp3".
			return (file1.isDirectory() ?
					(file2.isDirectory() ? // both dirs
							String.CASE_INSENSITIVE_ORDER.compare(file1.getName(), file2.getName()) :
							-1) // file 1 dir, file 2 not => file1 < file2
					:
							(file2.isDirectory() ? // 1 not dir, 2 dir => file1 > file2
									1 : String.CASE_INSENSITIVE_ORDER.compare(file1.getName(), file2.getName()) // both files
									)
			);
		}
		
	}
	
	public LocalFileBrowser(String currentDirectory) {
		// There is no current directory yet, so the starting path must not be "..". A relative
		// path resolves against the process working directory.
		changeDirectory(currentDirectory);
	}
	
	public String getCurrentDirectory() {
		return currentDirectory;
	}
	
	/**
	 * Changes the current directory to <code>dir</code>, caches its children and returns the new current directory.
	 * @param dir
	 * @return the absolute name of the new current directory
	 */
	public String changeDirectory(final String dir) {
		currentDirectory = resolve(dir);
		// The listing is cached here. Later changes on disk show up only after the next
		// changeDirectory.
		cachedFileNames = getChildFileNames(currentDirectory);
		Log.i(LocalFileBrowser.class.toString(), "CD: " + currentDirectory);
		return currentDirectory;
	}
	
	/**
	 * Resolve a file relative to the current directory or by absolute name.
	 * @param dir
	 * @return The resolved absolute path.
	 */
	public String resolve(String dir) {
		// ".." requires a current directory below the root, because getParentFile is null at the
		// root. Other paths are not normalised, so "a/../b" keeps its "..".
		return "..".equals(dir) ?
					new File(currentDirectory).getParentFile().getAbsolutePath() : // if ".." given, return the parent
					(new File(dir).isAbsolute() ?
							new File(dir).getAbsolutePath() : // return the absolute file name of the given name
							new File(currentDirectory, dir).getAbsolutePath()); // return the absolute file name relative to the current directory
	}
	
	private boolean isRoot(String fileName) {
		// A path with no parent, such as "/", is the root.
		return getParent(fileName) == null;
	}
	
	private String[] getChildFileNames(String fileName) {
		// listFiles returns null for a non-directory or unreadable path, which leaves the cache
		// null.
		File[] files = new File(fileName).listFiles();
		String[] fileNames = null;
		if (files != null) {
			Arrays.sort(files, new MyFileComparator());
			fileNames = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				fileNames[i] = files[i].getName();
			}
		}
		return fileNames;
	}
	
	
	private String getParent(String fileName) {
		return new File(fileName).getParent();
	}
	
	/**
	 * @return Whether or not the current directory is the root directory of the file system.
	 */
	public boolean isAtRoot() {
		return isRoot(currentDirectory);
	}
	
	public String[] getFileNames() {
		return cachedFileNames;
	}
	
	public boolean isDirectoryBasedOnCurrent(String fileName) {
		// Anything that is not a regular file counts as a directory, including names that do not
		// exist.
		return !new File(currentDirectory, fileName).isFile(); 
	}
	
	public String getParent() {
		// The parent is named ".." and resolve() turns it into the real parent path.
		return isAtRoot() ? null : ".."; 
	}
	
	public String getLeafFileNameBasedOnCurrent(String fileName) {
		return new File(currentDirectory, fileName).getName();
	}
	
	public String getAbsoluteNameBasedOnCurrent(String fileName) {
		return new File(currentDirectory, fileName).getAbsolutePath();
	}

}
