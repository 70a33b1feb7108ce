/*
 * Holds one failed HTTP request as a measurement of the HttpError type: the URL, which also
 * becomes its name, the status code, and an optional method, parameter map and app data that are
 * set after construction.
 */
package com.briraren.apm.android.measurement.data;

import com.briraren.apm.android.measurement.MeasurementBase;
import com.briraren.apm.android.measurement.MeasurementType;

import java.util.Map;

public class HttpErrorMeasurement extends MeasurementBase{

	private String url;
	private int statusCode;
	private String httpMethod;
	/**
	 * setParams stores the caller's map reference itself, so later changes to that map show
	 * through getParams.
	 */
	private Map<String, String> params;
	private String appData;

	public HttpErrorMeasurement(String url,int statusCode) {
		super(MeasurementType.HttpError);
		setUrl(url);
		setName(url);
		setStatusCode(statusCode);
		// The start time is the moment of construction in epoch milliseconds, and no end time is
		// set here.
		setStartTime(System.currentTimeMillis());
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}
	
	public String getUrl() {
		return url;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getHttpMethod() {
		return httpMethod;
	}
	
	public String getAppData(){
		return appData;
	}

	public Map<String, String> getParams() {
		return params;
	}
	
}
