/*
 * Holds a coupon code taken from text that ends the code with ']'. isDingDingCouponFormat
 * validates the text before the first ']'. Parser stores that prefix with ']' appended as
 * CouponID, and getFields exposes it as a single DingDingCoupon field.
 */
package com.cydalia.datacenter;

import com.cydalia.android.enigmacode.R;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class DingDingCouponIDInfo extends ContentBaseInfo{
	
	String CouponID;

	public List<CommonFieldInfo> getFields() {
		
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		CommonFieldInfo coupon = new CommonFieldInfo();
		
		coupon.setType(CommonFieldInfo.FieldType.DingDingCoupon);
		coupon.setData(CouponID);
		fields.add(coupon);
		
		return fields;
	}

	
	public String getCouponID() {
		return CouponID;
	}
	public String toString() {
		return OriContent;
	}
	
	public static boolean isDingDingCouponFormat(String text)
	{
		if (text != null) {
			// split drops trailing empty strings, so "]" or "]]" yields an empty array, which the
			// length check rejects.
			String [] tmp = text.split("]");
			if (tmp.length != 0) {
				return Validator.IsDingDingCoupon(tmp[0]);
			}
		}
		return false;
	}
	@Override
	public boolean Parser() {
		// For "ABC]rest" the code becomes "ABC]"; for "ABC" with no bracket it also becomes
		// "ABC]".
		String code = OriContent.split("]")[0];
		CouponID = code+"]";
		return true;
	}
	@Override
	public ContentFormat getFormat() {
		return format = ContentFormat.PlainTxt;
	}
	
	public int getFormatRes(){
		return R.drawable.wcc_qr_text;
	}
	public int getFormatNameRes(){
		return R.string.qr_title_dingding;
	}
	public String getDiscription() {
		return "优惠券";
	}
}
