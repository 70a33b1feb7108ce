/*
 * Finds one process's CPU share by running top once and taking the first output line that mentions
 * the process name. From that line it keeps the first field holding a percent sign. setProcessName
 * does the whole lookup synchronously, and getCpuUsage returns the last result.
 */
package com.hospital.webrtcclient.conference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsageMonitor {

	private String processName;
	private String topOutput = null;
	private float peakUsage = 0;
	private float lastUsage = 0;
	private float averageUsage = 0;
	private String cpuUsage;

	// 获取top命令中第一条包含进程名的输出行
	private void readTopOutput() {
		topOutput = "";
		BufferedReader readReader = null;
		try {
			Process pro = Runtime.getRuntime().exec("top -n 1 -d 1");
			String procLine = new String();

			readReader = new BufferedReader(new InputStreamReader(
					pro.getInputStream()));
			while (true) {
				procLine = readReader.readLine();

				if (procLine == null)
					break;
				if (procLine.indexOf(processName) >= 0) {
					topOutput = procLine;
					break;
				}
			}
		} catch (IOException ex) {
		} finally {
			if (readReader != null) {
				try {
					readReader.close();
				} catch (IOException exio) {
				}
			}
		}
	}

	public String getCpuUsage() {
		return cpuUsage;
	}

	public void setProcessName(String pName) {
		processName = pName;
		readTopOutput();
		if (topOutput != null) {
			// 取第一个带%的字段作为CPU占用率
			String[] fields = topOutput.split(" ");
			if (fields != null && fields.length > 0) {
				for (int i = 0; i < fields.length; ++i) {
					if (fields[i].indexOf("%") > 0) {
						cpuUsage = fields[i];
						return;
					}
				}
			}
		}
	}
}
