/*
 * Recognizes a 144-character scanned string as a train ticket and splits it into fields.
 * IsTrainTicketFormat picks a decoding mode from the first two digits. Parser then reads the
 * inherited OriContent in that mode to build the ticket number and, in mode 1 only, the departure
 * time. getFields, toString and getDiscription present whichever of these fields were built.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 火车票信息
 * <br/> 
 * 		名称:TrainTicketInfo
 * 
 * 		描述:火车票信息
 *
 */
public class TrainTicketInfo extends ContentBaseInfo {
	
	/**
	 * 火车票号
	 */
	private CommonFieldInfo TicketNo;
	
	/**
	 * 发车时间
	 */
	private CommonFieldInfo DepartureTime;
	
	private CommonFieldInfo PID;
	
	
	/**
	 * Builds a fresh list on each call holding only the non-null fields, in the order ticket
	 * number, departure time, PID.
	 */
	@Override
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if(TicketNo!=null)
			fields.add(TicketNo);
		if(DepartureTime!=null)
			fields.add(DepartureTime);
		if(PID!=null)
			fields.add(PID);
		return fields;
	}

	@Override
	public ContentFormat getFormat() {
		// Also stores the format in the inherited format field, as a side effect of reading it.
		return format = ContentFormat.TrainTicket;
	}

	public CommonFieldInfo getTicketNo() {
		return TicketNo;
	}

	public void setTicketNo(CommonFieldInfo ticketNo) {
		TicketNo = ticketNo;
	}

	public CommonFieldInfo getDepartureTime() {
		return DepartureTime;
	}

	public void setDepartureTime(CommonFieldInfo departureTime) {
		DepartureTime = departureTime;
	}

	public CommonFieldInfo getPID() {
		return PID;
	}

	public void setPID(CommonFieldInfo pID) {
		PID = pID;
	}
	
	@Override
	public String toString(){
		return "ticketno:" + TicketNo + "\nDepartureTime:" + DepartureTime + "\nPID:" + PID;
	}
	/**
	 * 验证是否是火车票格式
	 * @param source 长度须为144
	 * @return 
	 * <br/>0不是合法火车票. 
	 * <br/>1 前两位为26~52
	 * <br/>2 前两位不在0~52, 第3到8位为数字
	 * <br/>3 前两位为0~25
	 */
	public static int IsTrainTicketFormat(String source){
		int result = 0;
		
		// A null source, any other length, or a prefix that is not an integer leaves the result at
		// 0.
		if(source != null && source.length()==144){
			try{
				String LetterCode = source.substring(0, 2);
				int n = Integer.parseInt(LetterCode);
				if(n>=26 && n<= 52){
					result = 1;
					
				}else if(n>=0 && n<= 25){
					result = 3;
					
				}else{
					// Reached for prefixes outside 0..52, such as 60 or -5; the mode is 2 only if
					// characters 3 to 8 parse as an integer.
					String Number = source.substring(2, 8);
					try{
						Integer.valueOf(Number);
						result = 2;
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}catch(Exception e){
				
			}
		}
		return result;
	}
	@Override
	public boolean Parser() {
		boolean result = true;
		
		// The mode decides which fields are built; mode 0 returns false and leaves the fields as
		// they were.
		int mode = IsTrainTicketFormat(OriContent);
		
		if(mode == 1){
			try{
				String LetterCode = OriContent.substring(0, 2);
				// %C prints the uppercase character; e.g. prefix 27 plus 39 gives 66, so the
				// ticket number starts with 'B'.
				String Letter = String.format("%C", Integer.parseInt(LetterCode)+'\'');	// 前两位数字加39得到字母
				String Number = OriContent.substring(2, 8);
				
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(CommonFieldInfo.FieldType.TICKETNO);	// 票号
				TicketNo.setData(Letter+Number);	//主要是将第一个字母还原
				
				DepartureTime = new CommonFieldInfo();
				DepartureTime.setType(CommonFieldInfo.FieldType.DepartTIME);	// 发车时间
				// The last seven characters hold the time and only the first four are used, e.g.
				// characters starting 0930 give 09时30分.
				String departTime = OriContent.substring(137, 144);
				DepartureTime.setData(departTime.substring(0, 2) + "时" + departTime.substring(2, 4) + "分");
				
			}catch(Exception e){
				e.printStackTrace();
				result = false;
			}
			
			
		}else if(mode == 2){
			try{
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(CommonFieldInfo.FieldType.TICKETNO);
				TicketNo.setData(OriContent.substring(2, 8));
			}catch(Exception e){
				result = false;
			}
			
		}else if(mode == 3){
			try{
				String LetterCode = OriContent.substring(0, 2);

				// Prefix 0 maps to 'A' and prefix 25 maps to 'Z'.
				String Letter = String.format("%C", Integer.parseInt(LetterCode)+'A');		// 0 -> A
				
				String Number = OriContent.substring(2, 8);
				
				TicketNo = new CommonFieldInfo();
				TicketNo.setType(CommonFieldInfo.FieldType.TICKETNO);
				TicketNo.setData(Letter+Number);	//主要是将第一个字母还原
				
			}catch(Exception e){
				result = false;
			}
			
		}else{
			result = false;
		}
		return result;
	}

	@Override
	public int getFormatRes() {
		return R.drawable.wcc_qr_train;
	}

	@Override
	public int getFormatNameRes() {
		return R.string.qr_title_train;
	}
	@Override
	public String getDiscription() {
		// Falls back to the fixed label 火车票 when no usable ticket number was parsed.
		return TicketNo!=null && Validator.isEffective(TicketNo.getData()) ? TicketNo.getData() : "火车票";
	}

}
