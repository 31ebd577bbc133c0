/*
 * Writes a service's status to its runtime file and later reads each .rt file in a directory back
 * into an aligned console table. A status line joins work path, server name, ip, port, version and
 * start time in epoch milliseconds with "##"; parsing prepends the pid from the file's first line
 * and appends "running", matching the eight headers.
 */
package com.taldabex.rpc.container.support;

import com.taldabex.naming.ServerInfo;
import com.taldabex.rpc.container.config.ServiceMeta;
import com.taldabex.rpc.container.exception.RpcServerStartException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;

public class StatusHelper {
	
	private static final String SEPARATOR = "##";
	
	private static String[] headers = {"pid", "app-path", "service-id", "ip", "port", "version", "start-time", "status"};
	
	private static String[] metaHeaders = {"app-path", "port", "provider-class", "version", "workThreadsSize", "timeOut"};
	
	public static void writeStatusLine(File runTimefile, final ServiceMeta serviceMeta, final ServerInfo serverInfo) {
		FileWriter writer = null;
		try {
			// Append mode keeps existing content such as the pid line the parser reads first; no
			// trailing newline is written.
			writer = new FileWriter(runTimefile, true);
			String[] params = { serviceMeta.getWorkPath(), serverInfo.getServerName(), 
					serverInfo.getIp(), String.valueOf(serverInfo.getPort()), 
					serverInfo.getVersion(), String.valueOf(new Date().getTime())}; 
			String statusLine = StringUtils.join(params, SEPARATOR);
			writer.write(statusLine);
			writer.flush();
			ContainerLogger.info("Write service runtime info success.");
		} catch (IOException e) {
			// Propagated unchecked with the IOException as cause.
			throw new RpcServerStartException("Can't write server info to runtime file!", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	public static void printRunningInfos(final String path) {
		List<File> files = RuntimeFileHelper.getRuntimeFiles(path);
		List<String[]> infoList = new ArrayList<String[]>();
		for (File file : files) {
			String[] info = parseStatusLine(file);
			if (info != null)
				infoList.add(info);
		}
		if (!infoList.isEmpty()) {
			// Headers are inserted only once data rows exist, so they count toward column widths;
			// with no parsable file nothing is printed.
			infoList.add(0, headers);
			int[] maxLens = getMaxLens(infoList, headers.length);
			System.out.println();
			for (String[] info : infoList) {
				System.out.println(getFormattedStatus(info, maxLens));
			}
			System.out.println();
		}
	}
	
	/**
	 * The runtime file holds the pid on its first line and the status line on its second.
	 */
	private static String[] parseStatusLine(final File runTimefile) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Scanner scan = null;
		try {
			scan = new Scanner(runTimefile);
			if (!scan.hasNextLine())
				return null;
			String pid = scan.nextLine();
			if (!scan.hasNextLine())
				return null;
			String statusLine = scan.nextLine();
			if ("".equals(statusLine.trim()))
				return null;
			List<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(statusLine.split(SEPARATOR)));
			list.add("running");
			list.add(0, pid);
			String date = df.format(new Date(Long.valueOf(list.get(6))));
			list.set(6, date);
			return list.toArray(new String[list.size()]);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (scan != null) {
				scan.close();
			}
		}
	}
	
	private static int[] getMaxLens(final List<String[]> infoList, int cols) {
		int[] maxLens = new int[cols];
		for (String[] info : infoList) {
			for (int i = 0; i < info.length; i++) {
				String param = info[i];
				// Width is the longest entry in the column plus 4, so a longest entry of 8
				// characters gives width 12 and at least four spaces of padding.
				if (param.length() + 4  > maxLens[i]) {
					maxLens[i] = param.length() + 4;
				}
			}
		}
		return maxLens;
	}
	
	private static String getFormattedStatus(String[] params, int[] maxLens) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			// Left-justifies each value in a field of its column width, e.g. "%-12s".
			sb.append(String.format("%-" + maxLens[i] + "s", param));
		}
		return sb.toString();
	}

}
