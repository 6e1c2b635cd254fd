package com.ixnezo.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the app. The "SD" root is the app's directory on external storage; paths the methods
 * call SD paths (FileExists, deleteSDFile, createSDDir, dirForApp, filenaleForSlaveLastImage) are
 * relative to it. getFILESPATH() is the app's internal files directory.
 */
public class FileUtils {

	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * True when external storage is available.
	 */
	public boolean hasSD() {
		return context.getExternalFilesDir(null) != null;
	}

	/**
	 * The SD root (absolute).
	 */
	public String getSDPATH() {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? null : dir.getAbsolutePath();
	}

	/**
	 * The internal files directory (absolute).
	 */
	public String getFILESPATH() {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * The folder of this app, relative to the SD root.
	 */
	public String dirForApp() {
		return context.getPackageName();
	}

	/**
	 * Creates the working folder of the CLib library (on the SD card if there is one, else in the
	 * internal files) and returns its absolute path.
	 */
	public String initClibDir() {
		File dir;
		if (hasSD())
			dir = new File(getSDPATH() + File.separator + dirForApp(), "clib");
		else
			dir = new File(getFILESPATH(), "clib");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private File sdFile(String path) {
		return new File(getSDPATH() + File.separator + path);
	}

	public boolean FileExists(String path) {
		return sdFile(path).exists();
	}

	public boolean deleteSDFile(String path) {
		File file = sdFile(path);
		return file.exists() && file.delete();
	}

	/**
	 * Creates the folder dirName (relative to the SD root) with its parents.
	 */
	public File createSDDir(String dirName) {
		File dir = sdFile(dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Creates the folder at the absolute path with its parents; true when it exists afterwards.
	 */
	public boolean createDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir.isDirectory();
	}

	/**
	 * The SD path of the last image saved for the slave with this handle of the device sn.
	 */
	public String filenaleForSlaveLastImage(int handle, long sn) {
		return dirForApp() + "/last_imgs/" + sn + "_" + handle + ".jpg";
	}

	/**
	 * The files in the folder, or null when path is not a folder.
	 */
	public static List<File> listPathFiles(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return null;
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile())
				list.add(f);
		}
		return list;
	}

	public static boolean checkFilePathExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The name part of a path: "a/b/c.bin" gives "c.bin".
	 */
	public static String getFileName(String path) {
		int i = path.lastIndexOf(File.separatorChar);
		return i < 0 ? path : path.substring(i + 1);
	}

	/**
	 * Deletes the folder with everything in it; true when it is gone.
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f.getAbsolutePath());
				else
					f.delete();
			}
		}
		dir.delete();
		return !dir.exists();
	}
}
