/*
 * Queues usage reports in the database through DataBaseHelper and uploads them later through
 * RemoteServer. addReport stores one record and posts a SendReport message once 50 or more are
 * waiting. readAndSendReport groups all stored records by urid, dist, repv and city, then sends
 * each group in chunks of up to 100. A chunk is deleted only when its reply parses to errno 0; a
 * failed chunk stays stored and is sent again on the next call.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.cydalia.WccApplication;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/*
 * 接收各个上报举报 发送到服务器， 成功判定得到errno = 0 并清空数据库记录
 */
public class WccReportManager {

	/**
	 * Lazy singleton without synchronization; the Context from the first getInstance call sets up
	 * the helper.
	 */
	private static WccReportManager instance = null;
	DataBaseHelper dbhelper = null; 
	
	private WccReportManager(Context context){
		dbhelper = DataBaseHelper.getInstance(context);
	}
	
	public static WccReportManager getInstance(Context wccApp){
		if (instance == null) {
			instance = new WccReportManager(wccApp);
		}
		return instance;
	}
	public static void Destroy() {
		if (instance != null) {
			// An instance still held by a caller keeps a null helper after this: addReport then
			// drops reports, while readAndSendReport rebuilds the helper.
			instance.dbhelper = null;			
		}
		instance = null;
	}
	
	// 从数据库读取 并发送
	public void readAndSendReport(Context context){
		
		if (dbhelper == null) {
			dbhelper = DataBaseHelper.getInstance(context);
		}
		List<WccReport> allReportList = dbhelper.getReportList();
		HashMap<String, List<WccReport>> map = new HashMap<String, List<WccReport>>();
		WccReport info = null;
		List<WccReport> dataset = null;
		int size = allReportList.size();
		//分类保存
		for (int i = 0; i < size; i++) {
			info = allReportList.get(i);
			// Records match only when all four fields are equal, since the request body does not
			// carry them.
			String key = info.urid+"&"+info.dist+"&"+info.repv+"&"+info.city;
			dataset = map.get(key);
			if (dataset == null) {
				dataset = new ArrayList<WccReport>();
				dataset.add(info);
				map.put(key, dataset);
			}else {
				dataset.add(info);
			}
		}
		
		//依次发送
		Set<Entry<String, List<WccReport>>> entrySet = map.entrySet();
		for (Entry<String, List<WccReport>> entry : entrySet) {
			List<WccReport> tmpList = entry.getValue();
			size = tmpList.size();
			//100条为一组进行提交
			int count = size/100;
			int subcount = 0;
			//如果超过100条则置为100
			if (count > 0) {
				subcount = 100;
			}else {
				// 否则置为 size
				subcount = size;
			}
			
			List<WccReport> subList = null;
			String ret = null;
			int subIndex = 0;
			int i = 0;
			for (i = 0; i < count; i++) {
				subIndex =  (i+1)*subcount;
				subList = tmpList.subList(subIndex-subcount, subIndex);
				ret = RemoteServer.sendReport(context, subList);
				if (ret != null) {
					int retvalue =  WccReport.parseResult(ret);
					if (retvalue == 0) {
						dbhelper.deleteReport(subList);
					}
				}
			}
			
			subcount = size - count*subcount;
			if (subcount > 0) {
				// subIndex still holds the end of the last full chunk, or 0 if there was none, so
				// the remainder starts right after the sent records.
				subList = tmpList.subList(subIndex, subIndex+subcount);
				ret = RemoteServer.sendReport(context, subList);
				if (ret != null) {
					int retvalue =  WccReport.parseResult(ret);
					if (retvalue == 0) {
						dbhelper.deleteReport(subList);
					}
				}
			}
			
		}
		
		map.clear();
	}
	
	
	//添加 上报信息
	public void addReport(String act, String dobj, String iobj){
		// The report is dropped without notice when there is no helper.
		if (dbhelper != null) {
			WccReport report = new WccReport();
			if (act != null) {
				report.act = act;
			}
			if (dobj != null) {
				report.dobj = dobj;
			}
			if (iobj != null) {
				report.iobj = iobj;
			}
			
			// Seconds since the epoch, with start and end set equal for an instant event.
			String current = (System.currentTimeMillis()/1000)+"";
			report.start = current;
			report.end = current;
			
			dbhelper.addReport(report);	
			//在数据 达到50条 后 就触发一次发送
			if (dbhelper.getReportCount() >= 50) {
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.SendReport);
			}
		}
	}
}
