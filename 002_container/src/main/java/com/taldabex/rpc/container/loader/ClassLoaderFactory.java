/*
 * Builds a URLClassLoader over one service's work directory so that service code loads from its
 * own classes and jars, with the given parent for delegation.
 */
package com.taldabex.rpc.container.loader;

import com.taldabex.rpc.container.support.ContainerLogger;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class ClassLoaderFactory {
	
	/**
	 * Builds a class loader over the "classes" directory and the jars in the "lib" directory of the work path.
	 */
	public static URLClassLoader newRpcServiceClassLoader(final String serviceWorkPath, ClassLoader parent) {
		List<URL> cpUrls = new ArrayList<URL>();
		File root = new File(serviceWorkPath);
		// A bad work path fails fast, but a missing classes or lib subdirectory is tolerated and
		// adds no URL.
		if (!root.exists() || !root.isDirectory()) {
			throw new IllegalArgumentException("The work path '" + serviceWorkPath + "' is not exist or is not a directory!");
		}
		File classesDir = new File(serviceWorkPath + "/classes");
		File libDir = new File(serviceWorkPath + "/lib");
		try {
			if (classesDir.exists() && classesDir.isDirectory()) {
				cpUrls.add(classesDir.toURI().toURL());
				ContainerLogger.info("add class path url :" + classesDir.toURI().toURL().toString());
			}
			if (libDir.exists() && libDir.isDirectory()) {
				// Only direct children ending in .jar, case-insensitively, are added;
				// subdirectories are not scanned, and listing order sets classpath order.
				for (File file : libDir.listFiles()) {
					if (file.isFile() && file.getName().toLowerCase().endsWith(".jar")){
						URL url  = file.toURI().toURL();
						cpUrls.add(url);
						ContainerLogger.info("add class path url :" + url.toString());
					}
				}
			}
		} catch (Exception e) {
			// The failure is only logged, so the loader is still built from the URLs collected
			// before it.
			ContainerLogger.error(e);
		}
		URL[] urlArr = cpUrls.toArray(new URL[cpUrls.size()]);
		return new URLClassLoader(urlArr, parent);
	}

}
