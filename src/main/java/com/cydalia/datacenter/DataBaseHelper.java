/*
 * Keeps the app's local SQLite store in one shared helper, which opens a writable database when it
 * is built and runs every query through it. The store has three tables. rhist holds scan and make
 * history keyed by an MD5 of content plus history type, downloadjob holds download jobs keyed by
 * an MD5 of the source URL, and report holds records keyed by an integer id. Writes to rhist and
 * downloadjob update by key first and insert only when no row matched, so each key keeps one row.
 * Most methods catch their own exceptions, and the readers return an empty list, zero or an
 * unfilled object when a query fails.
 */
package com.cydalia.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydalia.download.DownloadJobInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper{
	
	public final static String DB_NAME = "enigmahist.db";
	/**
	 * Single shared helper. close() and Destroy() clear it, so the next getInstance builds a new
	 * one and reopens the database.
	 */
	private static DataBaseHelper instance;
	static String TAG = "DataBaseHelper";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes onUpgrade run with the stored
	 * old version, so each schema change needs a matching branch there.
	 */
	public static int DB_VERSION = 8;
	
	/**
	 * Writable handle opened once in the constructor and reused by every method below until a new
	 * instance is built.
	 */
	private SQLiteDatabase database;
	private DataBaseHelper(Context con) {
		super(con, DB_NAME, null, DB_VERSION);
		database = getWritableDatabase();
	}
	
	/**
	 * Synchronized so two threads can't build two helpers. The context from the first call is the
	 * one kept, and later contexts are ignored.
	 */
	public synchronized static DataBaseHelper getInstance(Context context){
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}
	
	/**
	 * Closes and forgets the shared helper; when none exists it only clears the field.
	 */
	public static void Destroy(){
		if (instance != null) {
			instance.close();
		}
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables are created in one transaction. If any statement throws, the catch
		// skips setTransactionSuccessful, so endTransaction rolls back and no table is left half
		// made.
		db.beginTransaction();
		try {
			// Column order fixes the cursor indexes getJobs reads: 1 url through 6 totalsize, then
			// 9 time and 10 filemd5.
			String sql = "CREATE TABLE IF NOT EXISTS [downloadjob] (md5 varchar, url varchar, " +
						"jobname varchar, dir varchar, " +
						"filename varchar, cursize integer, totalsize integer, status integer, type integer, time integer, filemd5 varchar)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS report (_id integer NOT NULL PRIMARY KEY, _act varchar, _dobj varchar, _iobj varchar, _start varchar, _end varchar, _urid varchar, _dist varchar, _repv varchar, _cityid varchar)";
			db.execSQL(sql);
			// Column order fixes the indexes read by getHists and getHist, from 0 md5 through 17
			// imgpath.
			sql = "CREATE TABLE IF NOT EXISTS [rhist] (md5 varchar, historytype varchar, istoped varchar, codeformat varchar, contenttype varchar, discri varchar, " +
					"time varchar, content varchar, price varchar, tencent varchar, knet varchar, topedtime varchar, size varchar, rate varchar, pdpcolor integer, " +
					"frontcolor integer, magicbox integer, imgpath varchar)";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Branches are cumulative, so an old database passes through every step at or above its
		// version. For example, version 3 gets the filemd5 column and then a rebuilt rhist, while
		// version 7 only gains the six rhist columns. As in onCreate, one failing statement rolls
		// back the whole upgrade.
		db.beginTransaction();
		try {
			if(oldVersion <= 2){
				String sql = "CREATE TABLE IF NOT EXISTS report (_id integer NOT NULL PRIMARY KEY, _act varchar, _dobj varchar, _iobj varchar, _start varchar, _end varchar, _urid varchar, _dist varchar, _repv varchar, _cityid varchar)";
				db.execSQL(sql);
			}
			if (oldVersion <= 3) {
				db.execSQL("ALTER TABLE downloadjob add filemd5 varchar");
			}
			// Rebuilding rhist discards all stored history for versions up to 6 instead of
			// migrating it.
			if (oldVersion <= 6) {
				db.execSQL("DROP TABLE IF EXISTS chist");
				db.execSQL("DROP TABLE IF EXISTS rhist");
				String sql = "CREATE TABLE IF NOT EXISTS [rhist] (md5 varchar, historytype varchar, istoped varchar, codeformat varchar, contenttype varchar, discri varchar, " +
				"time varchar, content varchar, price varchar, tencent varchar, knet varchar, topedtime varchar, size varchar, rate varchar, pdpcolor integer, " +
				"frontcolor integer, magicbox integer, imgpath varchar)";
				db.execSQL(sql);
			}
			// Only version 7 takes this path, because versions up to 6 already got these columns
			// from the rebuilt table above.
			if (oldVersion == 7) {
				db.execSQL("ALTER TABLE [rhist] add size varchar");
				db.execSQL("ALTER TABLE [rhist] add rate varchar");
				db.execSQL("ALTER TABLE [rhist] add pdpcolor integer");
				db.execSQL("ALTER TABLE [rhist] add frontcolor integer");
				db.execSQL("ALTER TABLE [rhist] add magicbox integer");
				db.execSQL("ALTER TABLE [rhist] add imgpath varchar");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally{
			db.endTransaction();
		}
	}

	@Override
	public void close() {
		// Closes the helper's own database first, then the handle kept here, and clears the
		// singleton so getInstance will reopen.
		super.close();
		if(database != null)
			database.close();
		instance = null;
	}
	
	/**
	 * Cap shared by ClearRemainHists and getHists.
	 */
	private static int HistLimit = 300;
	// drops every history record older than the newest HistLimit ones
	public void ClearRemainHists(){
		// "limit N,1" skips the newest N rows and returns the next one. With 350 rows and N of
		// 300, that is the 301st newest time, so that row and the 49 older rows are deleted, plus
		// any row sharing that time. With 300 rows or fewer the cursor is empty and nothing is
		// deleted. time is a varchar column, so both the ordering and the <= test compare text.
		String sql_r = "select time from rhist order by time desc limit "+HistLimit+" ,1";
		if (database != null) {
			Cursor cursor = database.rawQuery(sql_r, null);
			// The break makes this loop run at most once, so it acts as an if.
			while (cursor.moveToFirst()) {
				String time = cursor.getString(0);
				database.execSQL("delete from rhist where time <= '"+time+"'");
				break;
			}
			cursor.close();
		}
	}
	
	/**
	 * Reads history rows newest first, at most HistLimit of them. A null scanOrMake returns every
	 * type; otherwise only rows of that historytype are returned.
	 */
	public List<HistoryInfo> getHists(String scanOrMake){
		List<HistoryInfo> ret = new ArrayList<HistoryInfo>();
		try {
			String sql_r = "";
			String[] args = null;
			// Grouping by md5 with count >= 1 yields one row per md5 key.
			if(scanOrMake == null)
				sql_r = "select * from rhist group by md5 having count(*) >= 1 order by time desc limit "+HistLimit;
			else {
				sql_r = "select * from rhist where historytype = ? group by md5 having count(*) >= 1 order by time desc limit "+HistLimit;
				args = new String[]{scanOrMake};
			}
			if (database != null) {
				Cursor cursor = database.rawQuery(sql_r, args);
				while (cursor.moveToNext()) {
					// Column 0 is md5, so rows without a key are skipped.
					if (cursor.getString(0) != null) {
						HistoryInfo info = new HistoryInfo();
						ret.add(info);
						MakecodeInfo makecodeInfo = new MakecodeInfo();
						info.setMakecodeInfo(makecodeInfo);
						info.setScanorMake(cursor.getString(1));
						// A stored "0" marks a topped record, so any other value, including null,
						// reads as not topped.
						info.setToped("0".equals(cursor.getString(2)));
						info.setCodeFormat(cursor.getString(3));
						info.setContentType(cursor.getString(4));
						info.setDiscription(cursor.getString(5));
						info.setTime(cursor.getString(6));
						info.setContent(cursor.getString(7));
						info.setBarcodeJson(cursor.getString(8));
						info.setTencentJson(cursor.getString(9));
						info.setKnetJson(cursor.getString(10));
						info.setTopedTime(cursor.getString(11));
						makecodeInfo.setSize(cursor.getString(12));
						makecodeInfo.setRate(cursor.getString(13));
						makecodeInfo.setPdpColor(cursor.getInt(14));
						makecodeInfo.setFrontColor(cursor.getInt(15));
						makecodeInfo.setCurmagicBox(cursor.getInt(16));
						makecodeInfo.setImgPath(cursor.getString(17));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * id is hashed here, so it must be the same text putHist hashed (the content followed by the
	 * history type) to find its row. With no match, or when the query throws, the method returns
	 * an unfilled HistoryInfo holding an empty MakecodeInfo rather than null. If several rows
	 * match, the last one read wins.
	 */
	public HistoryInfo getHist(String id){
		HistoryInfo info = new HistoryInfo();
		MakecodeInfo makecodeInfo = new MakecodeInfo();
		info.setMakecodeInfo(makecodeInfo);
		try {
			String sql_r = "select * from rhist where md5 = ?";
			if (database != null) {
				Cursor cursor = database.rawQuery(sql_r, new String[]{DataConverter.getMD5(id.getBytes())});
				while (cursor.moveToNext()) {
					if (cursor.getString(0) != null) {
						info.setScanorMake(cursor.getString(1));
						info.setToped("0".equals(cursor.getString(2)));
						info.setCodeFormat(cursor.getString(3));
						info.setContentType(cursor.getString(4));
						info.setDiscription(cursor.getString(5));
						info.setTime(cursor.getString(6));
						info.setContent(cursor.getString(7));
						info.setBarcodeJson(cursor.getString(8));
						info.setTencentJson(cursor.getString(9));
						info.setKnetJson(cursor.getString(10));
						info.setTopedTime(cursor.getString(11));
						makecodeInfo.setSize(cursor.getString(12));
						makecodeInfo.setRate(cursor.getString(13));
						makecodeInfo.setPdpColor(cursor.getInt(14));
						makecodeInfo.setFrontColor(cursor.getInt(15));
						makecodeInfo.setCurmagicBox(cursor.getInt(16));
						makecodeInfo.setImgPath(cursor.getString(17));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public void putHist(HistoryInfo histInfo){
		try {
			if (database == null || histInfo == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			// The row key is the MD5 of content followed by history type, so the same content
			// saved as scan and as make gives two separate rows.
			values.put("md5", DataConverter.getMD5((histInfo.getContent() + histInfo.getScanorMake()).getBytes()));
			
			// When the caller changed the topped flag, the new flag is written. Otherwise a stored
			// "0" is kept, so saving a record again doesn't untop it.
			if(histInfo.isChangeToped()){
				values.put("istoped", histInfo.getToped());
			}else{
				// Stays empty when no row exists yet, so a new record takes the caller's flag.
				String old_istoped = "";
				try {
					String sql_r = "select * from rhist where md5 = ?";
					if (database != null) {
						Cursor cursor = database.rawQuery(sql_r, new String[]{DataConverter.getMD5((histInfo.getContent() + histInfo.getScanorMake()).getBytes())});
						while (cursor.moveToNext()) {
							if (cursor.getString(0) != null) {
								old_istoped = cursor.getString(2);
							}
						}
						cursor.close();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("0".equals(old_istoped)){	// old is toped
					values.put("istoped", old_istoped);
				}else{
					values.put("istoped", histInfo.getToped());
				}
			}
			
			values.put("historytype", histInfo.getScanorMake());
			values.put("codeformat", histInfo.getCodeFormat());
			values.put("contenttype", histInfo.getContentType());
			values.put("discri", histInfo.getDiscription());
			values.put("time", histInfo.getTime());
			values.put("content", histInfo.getContent());
			values.put("price", histInfo.getBarcodeJson());
			values.put("tencent", histInfo.getTencentJson());
			values.put("knet", histInfo.getKnetJson());
			values.put("topedtime", histInfo.getTopedTime());
			// Sets an empty MakecodeInfo on the caller's own object, so the reads below always
			// have one.
			if(histInfo.getMakecodeInfo() == null)
				histInfo.setMakecodeInfo(new MakecodeInfo());
			values.put("size", histInfo.getMakecodeInfo().getSize());
			values.put("rate", histInfo.getMakecodeInfo().getRate());
			values.put("pdpcolor", histInfo.getMakecodeInfo().getPdpColor());
			values.put("frontcolor", histInfo.getMakecodeInfo().getFrontColor());
			values.put("magicbox", histInfo.getMakecodeInfo().getCurmagicBox());
			values.put("imgpath", histInfo.getMakecodeInfo().getImgPath());

			// Update first, then insert only if no row had this key. The insert carries the md5
			// set at the top of values.
			int rows = database.update("rhist", values, "md5 = '"+DataConverter.getMD5((histInfo.getContent() + histInfo.getScanorMake()).getBytes())+"'", null);
			if (rows <= 0) {
				database.insert("rhist", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteHist(String DeleteId){
		if(database != null) {
			// Only ids that Validator.isEffective accepts are hashed and deleted. The id must be
			// the same content-plus-type text as in getHist.
			if (Validator.isEffective(DeleteId)) {
				String md5 = DataConverter.getMD5(DeleteId.getBytes());
				database.execSQL("delete from rhist where md5 = '" + md5+"'");
			}
		}
	}
	
	public void deleteAllHists(String scanOrMake){
		if(database != null) {
			// A null type clears the whole history table; otherwise only rows of that historytype
			// are deleted.
			if(scanOrMake == null)
				database.execSQL("delete from rhist");
			else
				database.execSQL("delete from rhist where historytype = ?", new Object[]{scanOrMake});
		}
	}
	
	public List<DownloadJobInfo> getJobs(int type){
		List<DownloadJobInfo> jobList = new ArrayList<DownloadJobInfo>();
		try {
			String sql = "";
			// Type 0 lists every job, and 3 also takes type 4. These match the codes putJob and
			// updateJob write: 1 apk, 2 media, 3 document or image, 4 other, 10 current, 11
			// deleted.
			if (type == 0) {
				sql = "select * from downloadjob order by time desc ";
			}else if(type == 3){
				sql = "select * from downloadjob where type = 3 or type = 4 order by time desc ";
			}else{
				sql = "select * from downloadjob where type = "+type+" order by time desc ";
			}
			
			if(database != null){
				Cursor cursor = database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					DownloadJobInfo jobInfo = new DownloadJobInfo();
					jobList.add(jobInfo);
					
					// Columns 0 md5, 7 status and 8 type are not read into the job.
					jobInfo.setOriUrl(cursor.getString(1));
					jobInfo.setJobName(cursor.getString(2));
					jobInfo.setFileRootDir(cursor.getString(3));
					jobInfo.setFileName(cursor.getString(4));
					jobInfo.setCurSize(cursor.getLong(5));
					jobInfo.setTotalSize(cursor.getLong(6));
					jobInfo.checkCurSize();
					// Status is always reset to Stop here, whatever the stored status.
					jobInfo.setStatus(DownloadJobInfo.JobStatus.Stop);
					jobInfo.setLastUpdateTime(cursor.getLong(9));
					jobInfo.setMD5(cursor.getString(10));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobList;
	}
	
	/**
	 * Counts with the same filters as getJobs, so the number matches the size of the list getJobs
	 * returns for that type. The count query yields one row, and 0 comes back when the database is
	 * missing or the query fails.
	 */
	public int getJobsNum(int type){
		int num = 0;
		try {
			String sql = "";
			if (type == 0) {
				sql = "select Count(*) from downloadjob order by time desc ";
			}else if(type == 3){
				sql = "select Count(*) from downloadjob where type = 3 or type = 4 order by time desc ";
			}else{
				sql = "select Count(*) from downloadjob where type = "+type+" order by time desc ";
			}
			
			if(database != null){
				Cursor cursor = database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					num = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Passes checkType false, so each job's stored type code is left as it is. Only time, names,
	 * dir and sizes are rewritten.
	 */
	public void updateJobs(List<DownloadJobInfo> listJobInfo){
		if (database == null || listJobInfo == null) {
			return;
		}
		for (int count = 0, len = listJobInfo.size(); count < len; count++) {
			DownloadJobInfo jobInfo = listJobInfo.get(count);
			updateJob(jobInfo, false, false);
		}
	}
	
	/**
	 * Rewrites an existing row only, so a job whose URL was never stored by putJob changes
	 * nothing. time comes from the job's own last update time, not the clock.
	 */
	public void updateJob(DownloadJobInfo jobInfo, boolean checkType, boolean isDelJob){
		try {
			if(database == null || jobInfo == null)
				return;

			ContentValues contentValues = new ContentValues();
			contentValues.put("time", jobInfo.getLastUpdateTime());
			contentValues.put("jobname", jobInfo.getJobName());
			contentValues.put("filename", jobInfo.getFileName());
			contentValues.put("dir", jobInfo.getFileRootDir());
			contentValues.put("cursize", jobInfo.getCurSize());
			contentValues.put("totalsize", jobInfo.getTotalSize());
			// The order of tests decides overlaps: a finished job that counts as both media and
			// document gets 2. A job being deleted gets 11 whether or not it finished, and any
			// other unfinished job gets 10.
			if(checkType) {
				if (jobInfo.isFinished() && !isDelJob) {
					if (jobInfo.isMedia()) {
						contentValues.put("type", 2); // media
					} else if (jobInfo.isDocument() || jobInfo.isTxt()
							|| jobInfo.isImage() || jobInfo.isZip()) {
						contentValues.put("type", 3); // document or image
					} else if (jobInfo.isSetupAble()) {
						contentValues.put("type", 1); // apk
					} else {
						contentValues.put("type", 4); // other type
					}
				} else {
					if (isDelJob) {
						contentValues.put("type", 11); // delete job
					} else {
						contentValues.put("type", 10); // cur job
					}
				}
			}
		
			database.update("downloadjob", contentValues, "md5 = '"+DataConverter.getMD5(jobInfo.getOriUrl().getBytes())+"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves a job stamped with the current time in milliseconds. Sizes and status aren't written
	 * here; updateJob is what writes the sizes.
	 */
	public void putJob(DownloadJobInfo jobInfo){
		try {
			if (database == null || jobInfo == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("time", new Date().getTime());
			values.put("jobname", jobInfo.getJobName());
			values.put("filename", jobInfo.getFileName());
			values.put("dir", jobInfo.getFileRootDir());
			values.put("url", jobInfo.getOriUrl());
			values.put("filemd5", jobInfo.getMD5());
			
			// Uses the same type codes as updateJob with checkType; an unfinished job is stored as
			// 10.
			if (jobInfo.isFinished()) {
				if (jobInfo.isMedia()) {
					values.put("type", 2);	// media
				} else if(jobInfo.isDocument() || jobInfo.isTxt() || jobInfo.isImage() || jobInfo.isZip()){
					values.put("type", 3);	// document or image
				}else if(jobInfo.isSetupAble()){
					values.put("type", 1);	// apk
				}else {
					values.put("type", 4);	// other type
				}
			}else{
			    values.put("type", 10); // cur job
			}
			
			int rows = database.update("downloadjob", values, "md5 = '"+DataConverter.getMD5(jobInfo.getOriUrl().getBytes())+"'", null);
			if (rows <= 0) {
				// md5 is added only for the insert, since a row that was updated already has it.
				values.put("md5", DataConverter.getMD5(jobInfo.getOriUrl().getBytes()));
				database.insert("downloadjob", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches the key putJob derives from the same URL.
	 */
	public void deleteJob(String url){
		if(database != null && url != null)
			database.execSQL("delete from downloadjob where md5 = '"+DataConverter.getMD5(url.getBytes())+"'");
	}
	
	public void deleteJobByFilePath(String fileRootDir, String fileName) {
		if (database != null && fileRootDir != null) {
			// With no file name, every job stored under that directory is removed.
			if (fileName == null) {
				database.execSQL(
						"delete from downloadjob where dir = ?", new Object[]{fileRootDir});
			} else {
				database.execSQL(
						"delete from downloadjob where dir = ? and filename = ?",
						new Object[]{fileRootDir, fileName});
			}
		}
	}
	
	/**
	 * _id is the primary key, and SQLiteDatabase.insert returns -1 instead of throwing on a
	 * conflict. A record whose id is already stored therefore leaves the old row unchanged.
	 */
	public void addReport(WccReport record){
		try {
			ContentValues values = new ContentValues();
			values.put("_id", record.id);
			values.put("_act", record.act);
			values.put("_dobj", record.dobj);
			values.put("_iobj", record.iobj);
			values.put("_start", record.start);
			values.put("_end", record.end);
			values.put("_urid", record.urid);
			values.put("_dist", record.dist);
			values.put("_repv", record.repv);
			values.put("_cityid", record.city);
			database.insert("report", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes one row per record id. An exception stops the loop, so records after the failing one
	 * stay stored.
	 */
	public void deleteReport(List<WccReport> ReportList){
		if (ReportList != null) {
			try {
				for(int i=0, len=ReportList.size(); i<len; ++i){
					WccReport record = ReportList.get(i);
					database.execSQL("delete from report where _id = "+record.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads every report in table order, with indexes following the report column order and
	 * _cityid going into city.
	 */
	public List<WccReport> getReportList(){
		String sql = "select * from report";
		List<WccReport> ret = new ArrayList<WccReport>();
		try {
			if (database != null) {
				Cursor cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					WccReport info = new WccReport();
					info.id = cursor.getLong(0);
					info.act = cursor.getString(1);
					info.dobj = cursor.getString(2);
					info.iobj = cursor.getString(3);
					info.start = cursor.getString(4);
					info.end = cursor.getString(5);
					info.urid = cursor.getString(6);
					info.dist = cursor.getString(7);
					info.repv = cursor.getString(8);
					info.city = cursor.getString(9);
					ret.add(info);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Also returns 0 when the database is missing or the query fails.
	 */
	public int getReportCount(){
		String sql = "select Count(*) from report";
		int num = 0;
		try {
			if (database != null) {
				Cursor cursor = database.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					num = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

}
