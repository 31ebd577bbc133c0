package com.taldabex.rpc.container.support;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RuntimeFileHelper {
	
	/**
	 * Returns an empty list, never null, when the directory is missing; only direct children
	 * ending in ".rt" count.
	 */
	public static List<File> getRuntimeFiles(String dirPath) {
		File root = new File(dirPath);
		List<File> fileList = new ArrayList<File>(); 
		if (!root.exists() || !root.isDirectory()) {
			return fileList;
		}
		for (File file : root.listFiles()) {
			if (file.isFile() && file.getName().endsWith(".rt")) {
				fileList.add(file);
			}
		}
		return fileList;
	}
	
	/**
	 * Waits up to about five seconds for the runtime file to appear; returns null if it doesn't.
	 */
	public static File getRuntimeFile(String runtimeFilePath) {
		File file = new File(runtimeFilePath);
		// Checks five times with a one-second sleep between checks, so the wait is about five
		// seconds.
		for (int i = 0; i < 5; i++) {
			if (file.exists()) {
				return file;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt stops waiting early and yields null.
					break;
				}
			}
		}
		return null;
	}

}
