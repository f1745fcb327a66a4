/*
 * Holds one usage-report record and turns a batch of records into a JSON array request body. It
 * also reads the server's JSON reply to get its status code; WccReportManager builds, sends and
 * deletes these records.
 */
package com.cydalia.datacenter;

import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.List;

public class WccReport {
	
	/**
	 * Defaults to the creation time in milliseconds.
	 */
	public long id = System.currentTimeMillis();
	public String act = "";
	public String dobj = "";
	public String iobj = "";
	public String start = "";
	public String end = "";
	public String urid = "";
	public String dist = "taobao";
	public String repv = "2.1.0";
	public String city = "";
	
	
	public static String makeRequest(List<WccReport> list)
	{
		String result = null;
		JSONStringer json = null;
		try {
			
			// Only act, dobj, iobj, start and end go into the body; urid, dist, repv and city are
			// left out, which is why the manager sends each group of equal values separately. Any
			// exception makes the result null.
			json = new JSONStringer();
			JSONStringer jarray = json.array();
			int size = list.size();
			WccReport report = null;
			for (int i = 0; i < size; i++) {
				report = list.get(i);
				jarray.object()
				.key("act").value(report.act)
				.key("dobj").value(report.dobj)
				.key("iobj").value(report.iobj)
				.key("start").value(report.start)
				.key("end").value(report.end)
				.endObject();
			}
			jarray.endArray();
			result = jarray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int parseResult(String data)
	{
		// 0xff comes back when the reply is not JSON or has no "errno"; callers count only 0 as
		// success.
		int result = 0xff;
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("errno")) {
				result = json.getInt("errno");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
