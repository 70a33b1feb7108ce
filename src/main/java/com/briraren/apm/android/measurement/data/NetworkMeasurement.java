/*
 * Records one completed HTTP transaction: URL, method, status and error codes, byte counts,
 * destination address, and timing split into DNS, TCP connect, SSL handshake and first-package
 * phases. The main constructor sanitizes the URL with RandomSource before using it as both name
 * and url. It takes its scope from TraceMachine's current scope and derives end and exclusive
 * times from the start and total times. The longer constructor adds an error code on top of the
 * same setup. Setters overwrite single fields afterwards and never recompute the name, end time or
 * exclusive time.
 */
package com.briraren.apm.android.measurement.data;

import com.briraren.apm.android.measurement.MeasurementBase;
import com.briraren.apm.android.measurement.MeasurementType;
import com.briraren.apm.android.tracing.TraceMachine;
import com.briraren.apm.android.util.RandomSource;

/**
 * @see Measurement
 */
public class NetworkMeasurement extends MeasurementBase {
	private String url;
	private String httpMethod;
	/**
	 * Kept as passed in: the constructor adds its integer part to the start time for the end time,
	 * and multiplies it by 1000 for the exclusive time.
	 */
	private double totalTime;
	private int statusCode;
	/**
	 * Stays 0 when the constructor without an error code argument is used.
	 */
	private int errorCode;
	private long bytesSent;
	private long bytesReceived;
	private String appData;

	private String destIp = "";
	private int port = 0;
	private int dnsConsumeTime = -1;
	private int tcpConnectTime = -1;

	private int sslHandShakeTime = -1;
	private int firstPackageTime = 0;

	public NetworkMeasurement(String httpUrl, String httpMethod,
			int statusCode, int errorCode, long startTime, double totalTime,
			long bytesSent, long bytesReceived, String appData, String ip,
			int port, int dnsLookUpTime, int tcpHandshakeTime,
			int sslHandShakeTime, int firstPackageTime) {
		// Delegates all shared setup to the other constructor, then sets the error code, which
		// that constructor leaves at 0.
		this(httpUrl, httpMethod, statusCode, startTime, totalTime, bytesSent,
				bytesReceived, appData, ip, port, dnsLookUpTime,
				tcpHandshakeTime, sslHandShakeTime, firstPackageTime);
		this.errorCode = errorCode;
	}

	public NetworkMeasurement(String url, String httpMethod,
			int statusCode, long startTime, double totalTime, long bytesSent,
			long bytesReceived, String appData, String ip, int port,
			int dnsLookUpTime, int tcpHandshakeTime, int sslHandShakeTime,
			int firstPackageTime) {
		super(MeasurementType.Network);
		// The sanitized URL, not the raw one, becomes both the measurement name and the url field,
		// so getUrl returns the sanitized form.
		String targetUri = RandomSource.sanitizeUrl(url);
		setName(targetUri);
		// Scope is read once, here, so it reflects whatever trace is current on the thread that
		// builds the object, not the one that made the request.
		setScope(TraceMachine.getCurrentScope());
		setStartTime(startTime);
		// The cast truncates toward zero: a start of 1000 and a totalTime of 250.7 give an end
		// time of 1250.
		setEndTime(startTime + (int) (totalTime));
		// Scaled by 1000 and then truncated to int: a totalTime of 0.25 gives 250. A product
		// beyond int range is clamped to Integer.MAX_VALUE by the narrowing cast.
		setExclusiveTime((long) (int) (1000.0 * totalTime));
		this.url = targetUri;
		this.httpMethod = httpMethod;
		this.statusCode = statusCode;
		this.bytesSent = bytesSent;
		this.bytesReceived = bytesReceived;
		this.totalTime = totalTime;
		this.appData = appData;
		this.destIp = ip;
		this.port = port;
		this.dnsConsumeTime = dnsLookUpTime;
		this.tcpConnectTime = tcpHandshakeTime;
		this.sslHandShakeTime = sslHandShakeTime;
		this.firstPackageTime = firstPackageTime;
	}

	public int getSslHandShakeTime() {
		return sslHandShakeTime;
	}

	public int getFirstPackageTime() {
		return firstPackageTime;
	}

	/**
	 * Changes only this field; the end and exclusive times derived in the constructor keep their
	 * old values.
	 */
	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Changes only the url field; the name set in the constructor keeps the sanitized original
	 * URL.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setDnsConsumeTime(int dnsConsumeTime) {
		this.dnsConsumeTime = dnsConsumeTime;
	}

	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}

	public void setTcpConnectTime(int tcpConnectTime) {
		this.tcpConnectTime = tcpConnectTime;
	}

	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public void setSslHandShakeTime(int sslHandShakeTime) {
		this.sslHandShakeTime = sslHandShakeTime;
	}

	public void setFirstPackageTime(int firstPackageTime) {
		this.firstPackageTime = firstPackageTime;
	}

	public String getUrl() {
		return url;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public double getTotalTime() {
		return totalTime;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		// Fields that are null are printed as the text null by string concatenation.
		return "HttpTransactionMeasurement [url=" + url + ", httpMethod="
				+ httpMethod + ", totalTime=" + totalTime + ", statusCode="
				+ statusCode + ", errorCode=" + errorCode + ", bytesSent="
				+ bytesSent + ", bytesReceived=" + bytesReceived + ", appData="
				+ appData + ", destIP=" + destIp + ", port=" + port
				+ ", dnsConsumeTime=" + dnsConsumeTime + ", tcpConnectTime="
				+ tcpConnectTime + ", sslHandShakeTime=" + sslHandShakeTime
				+ ", firstPackageTime=" + firstPackageTime + "]";
	}

	public long getBytesSent() {
		return bytesSent;
	}

	public long getBytesReceived() {
		return bytesReceived;
	}

	public String getAppData() {
		return appData;
	}

	public String getDestIp() {
		return destIp;
	}

	public int getPort() {
		return port;
	}

	public int getDnsConsumeTime() {
		return dnsConsumeTime;
	}

	public int getTcpConnectTime() {
		return tcpConnectTime;
	}

}
