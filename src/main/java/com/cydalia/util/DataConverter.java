/*
 * Static string, number and location helpers with no shared working state. Byte-length helpers
 * (Split, getChBytelen, TrimLongerString) count any char above 255 as two bytes and every other
 * char as one. Price helpers turn decimal strings into integer hundredths and back, and the GPS
 * helpers pack microdegree coordinates into pairs of ints. The hasKey and hasKeys overloads find a
 * key that sits at the very start of the text or right after a separator character, and return the
 * index just past the key. The getValueofKey overloads take the text from that index and split it
 * to read the first piece as the value.
 */
package com.cydalia.util;

import com.cydalia.datacenter.CommonFieldInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataConverter 
{	    
	/**
	 * Public and mutable; no method in this class reads it.
	 */
	public static String TAG = "";

	/**
	 * 生成新数组，原数组元素后移addPos位，前addPos位留空
	 * @param addPos 后移位数
	 * @param ori 原数组
	 * @param PaddingLeft 是否在每个元素前加制表符
	 * @return String[] 新数组，原数组为null时返回null
	 */
	public static String[] newStringArray(int addPos, String[] ori, boolean PaddingLeft)
	{
		String[] strings = null;
		if(ori != null)
		{
			int size = ori.length;
			// addPos must not be negative, because a negative value drives the index i + addPos
			// below zero. For example, addPos 1 and ori {x, y} give {null, x, y}.
			strings = new String[size + addPos];
			for(int i = 0; i < size; i++)
			{
				if(PaddingLeft)
					strings[i + addPos] = "\t" + ori[i];
				else
					strings[i + addPos] = ori[i];
			}
		}
		return strings;
	}

	/** 
	 * 切割传入字符串
	 * 将字符串切割为子字符串，其字节长度不超过len
	 * </p>
	 * @param str 需切割的字符串
	 * @param len 切割后子字符串的最大字节长度
	 * @return String[] 切割后的字符串数组
	 */
	public static String[] Split(String str, int len) 
	{		
		// A len of 0 returns null; str must not be null.
		if (len != 0)
		{
			int length = str.length();
			char chas[] = str.toCharArray();
			int bytelen = 0;
			int num = 1;
			// num最多增长到length+1
			int lastCharPoses[] = new int[length + 2];
			lastCharPoses[0] = 0;
			int i = 0;
			for (i=0; i<length; i++)
			{
				if(chas[i]>255)// 中文
					bytelen += 2;
				else
					bytelen++;
				
				// Once adding char i goes over len, a new piece starts at i. For "ab中c" with len
				// 3: a=1, b=2, 中 brings it to 4 and starts a piece at 2, then c brings it to 3,
				// giving "ab" and "中c".
				if (bytelen > len)
				{
					lastCharPoses[num] = i;
					num = num + 1;
					// 新的子字符串从当前字符开始计算字节长度
					bytelen = (chas[i]>255) ? 2 : 1;
				}
			}
			lastCharPoses[num] = i;
			
			String result[] = new String[num];
			for (i=0; i<num-1; i++)
			{
				result[i] = str.substring(lastCharPoses[i], lastCharPoses[i+1]);
			}
			// After the loop i equals num - 1, so the last piece runs from the final boundary to
			// the end of str.
			result[num-1] = str.substring(lastCharPoses[i]);
			return result;
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Same width rule as Split. For example, "a中" gives 3; a null argument throws.
	 */
	public static int getChBytelen(String ChStr)
	{
		int length = ChStr.length();	
		char chas[] = ChStr.toCharArray();
		int bytelen = 0;
		for (int i=0; i<length; i++)
		{
			if(chas[i]>255)// 中文
				bytelen += 2;
			else
				bytelen++;
		}
		return bytelen;
	}
	
	
	/**
	 * Returns the longest prefix whose width fits maxbytelen. For example, "ab中" with a limit of 3
	 * stops at 中 (width 4) and returns "ab"; null returns early.
	 */
	public static String TrimLongerString(String str, int maxbytelen) 
	{	
		if (str != null)
		{
			String s = str;
			int length = str.length();	
			char chas[] = str.toCharArray();
			int bytelen = 0;
			for (int i=0; i<length; i++)
			{
				if(chas[i]>255)// 中文
					bytelen += 2;
				else
					bytelen++;
				
				if (bytelen > maxbytelen)
				{
					s = str.substring(0, i);
					s = s + "";
					return s;
				}
			}
			return s;
		}
		else
		{
			return "";
		}
	}
	
	
	/**
	 * Joins str1 and str2 with len - len1 - len2 tabs between them. For example, "ab", "cd" and 6
	 * give two tabs; a count of zero or less adds none.
	 */
	public static String Compose(String str1, String str2, int len)
	{
		int len1 = str1.length();
		int len2 = str2.length();
		
		String result = str1;
		int num = len - len1 - len2;
		for(int i = 0; i<num; i++)
			result += "\t";
		
		result += str2;
		return result;
	}
	
	
	/**
	 * 将MD5加密后的byte数组转换成字符串
	 * @param tmp 加密后的byte数组
	 * @return String 转换后的字符串
	 */
	public static String convertMD5(byte[] tmp) 
	{
        // Only the first 16 bytes are read, so tmp needs at least 16.
        char[] hexDigits = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] str = new char[32];
        int k = 0;
        for (int i = 0; i < 16; i++) 
        {
            byte byte0 = tmp[i];
            // The unsigned shift works on the sign-extended int, and & 0xf keeps only the high
            // nibble. For example, byte 0xA5 becomes "a5".
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }	
    
	/**
	 * 根据传入的文本生成MD5编码
	 * @param source 输入的文本
	 * @return MD5编码
	 */
	public static String getMD5(byte[] source)
	{
		String s="";
		try 
		{
            // The digest name comes from this literal; if getInstance fails, the catch below
            // handles it.
            MessageDigest md = MessageDigest.getInstance("");
            md.update(source);
            s = convertMD5(md.digest());
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
        }
		// On any exception the stack trace is printed and s keeps its initial value.
		return s;
	}
	
	
	/**
	 * 修改字节单位大小
	 * @param ByteSize 字节数
	 * @return 字节描述字符串
	 */
	public static String RenameByteSize(long ByteSize)
	{
		if(ByteSize < 1024)
		{
			return ByteSize + "";
		}
		else if(ByteSize/1024 < 1024)
		{
			return (GetDouble1((double)ByteSize/1024.00) + "");
		}
		else
		{
			return (GetDouble1((double)ByteSize/(1024.00*1024.00)) + "");
		}			
	}
	
	/**
	 * The branches and arithmetic are identical to RenameByteSize.
	 */
	public static String RenameByteSize2(long ByteSize)
	{
		if(ByteSize < 1024)
		{
			return ByteSize + "";
		}
		else if(ByteSize/1024 < 1024)
		{
			return (GetDouble1((double)ByteSize/1024.00) + "");
		}
		else
		{
			return (GetDouble1((double)ByteSize/(1024.00*1024.00)) + "");
		}			
	}

	/**
	 * 获取文件类型后缀
	 * @param url
	 * @return 文件类型后缀
	 */
	public static String ExtractFileSuffix(String url)
	{
		String suffix = null;
		if(url != null)
		{
			int suffixpos = url.lastIndexOf("");
			
			if(suffixpos >= 0)
			{
				// The suffix starts at the match, so it includes the separator itself; no match
				// leaves null.
				suffix = url.substring(suffixpos);
			}
		}
		return suffix;
	}
	
	
	/**
	 * 根据文件全名获取文件名称
	 * @param url 文件路径
	 * @return 文件名
	 */
	public static String ExtractFileName(String url)
	{
		String filename = null;
		if(url != null)
		{
			int len = url.length();
			// The + 1 moves past the separator; if no match is found, -1 + 1 is 0 and the whole
			// url is used.
			int filenamepos = url.lastIndexOf("") + 1;
			if(filenamepos <= len)
			{ 
				filename = url.substring(filenamepos);
				// The name is kept only if it contains the marker, otherwise null is returned.
				if(!filename.contains(""))
				{
					filename = null;
				}
			}
		}
		return filename;
	}
	
	
	/**
	 * 根据文件全名获取文件所在目录全名
	 * @param url 文件路径
	 * @return 文件根目录
	 */
	public static String ExtractFileRoot(String url)
	{
		String root = null;
		if(url != null)
		{
			int len = url.length();
			int filenamepos = url.lastIndexOf("") + 1;
			if(filenamepos <= len)
			{
				// The root ends just after the separator, so it keeps the separator.
				root = url.substring(0, filenamepos);
			}
		}
		return root;
	}

	
	/**
	 * 通过数量与单价相乘，获取总价 
	 * @param strIntegerPrice 单价
	 * @param IntegerCount 数量 
	 * @return 总价
	 */
	public static long PriceMul(String strIntegerPrice, int IntegerCount) 
	{		
		long result = 0;
		long price;
		
		try
		{
		    price = Long.parseLong(strIntegerPrice);
		    // The int count widens to long; a product beyond the long range wraps silently. A
		    // price that does not parse returns 0.
		    result = price * IntegerCount;
		}
		catch (NumberFormatException e) 
		{
			
		}
		
		return result;
	}

	
	/**
	 * 通过数量与单价相乘，获取总价（以分为单位表示）
	 * @param DecimalPrice 单价
	 * @param IntegerCount 数量 
	 * @return 总价（以分为单位表示）
	 */
	public static long PriceMulConvert(String DecimalPrice, String IntegerCount) 
	{		
		long result = 0;
		double price;
		int iCount;
		
		try
		{
		    price = Double.parseDouble(DecimalPrice);
		    iCount = Integer.parseInt(IntegerCount);
		    // Multiplies by 100 and rounds to hundredths. For example, "1.25" and "3" give 3.75 *
		    // 100, which is 375. Either value failing to parse returns 0.
		    result = Math.round(price * iCount * 100);
		}
		catch (NumberFormatException e) 
		{
			
		}
		return result;
	}
	
	/**
	 * 通过数量与单价相乘，获取总价（以分为单位表示）
	 * @param DecimalPrice 单价
	 * @param Count 数量 
	 * @return 总价（以分为单位表示）
	 */
	public static long PriceMulConvert(String DecimalPrice, int Count) 
	{		
		long result = 0;
		double price;
		
		try
		{
		    price = Double.parseDouble(DecimalPrice);
		    result = Math.round(price * Count * 100);
		}
		catch (NumberFormatException e) 
		{
			
		}
		return result;
	}
	
	
	/**
	 * 整理价格字符串的小数部分
	 * @param DecimalPrice 单价 
	 * @return 整理后的价格字符串
	 */
	public static String PriceTrim(String DecimalPrice)
	{
		String mDecimal = DecimalPrice.replace("", "");
		String result = mDecimal;

		// Decimal trimming keys off the position of this separator relative to the end. A
		// separator in the last place is dropped. One following '0' is dropped with it. With two
		// following digits, two zeros drop everything from the separator, and a lone trailing zero
		// keeps the separator and the first digit (50 becomes 5).
		int index = mDecimal.indexOf("");
		int len = mDecimal.length();
		if(len == 0)
		{
			result = "";
		}
		else
		{
			if(index != -1 && index == len - 1)
			{
				result = mDecimal.substring(0, index);
			}
			if(index != -1 && index == len - 2)
			{
				if(mDecimal.charAt(index+1) == '0')
				{
					result = mDecimal.substring(0, index);
				} 
			}
			if(index != -1 && index == len - 3)
			{
				if(mDecimal.charAt(index+2) == '0' && mDecimal.charAt(index+1) == '0')
				{
					result = mDecimal.substring(0, index);
				} 
				else if(mDecimal.charAt(index+2) == '0' && mDecimal.charAt(index+1) != '0')
				{
					result = mDecimal.substring(0, index+2);
				} 
			}
		}
		return result;
	}
	
	
	/**
	 * 数据位移操作 
	 * @param data 位移前数据
	 * @return 位移后数据
	 */
	public static int MoveRightE5(double data)
	{
		// Adding 0.5 before the truncating cast rounds halves up for non-negative values. For
		// example, 1.234567 gives 123456.7 + 0.5, which truncates to 123457. Doubles beyond the
		// int range clamp to the int limits.
		return (int)(data * 100000 + 0.5);
	}

	
	/**
	 * 数据位移操作 
	 * @param data 位移前数据
	 * @return 位移后数据
	 */
	public static int MoveRightE6(double data)
	{
		return (int)(data * 1000000 + 0.5);
	}
	
	
	public static int GetGpsHigh(double lng, double lat)
	{
		int iLat = (int)(lat * 1000000);
		int iLng = (int)(lng * 1000000);
		
		// Keeps the longitude microdegrees with the last four digits cleared, then adds the
		// latitude divided by 10000. For iLng 116397428 and iLat 39909230 that is 116390000 +
		// 3990.
		int result = iLng / 10000 * 10000;
		result += (iLat / 10000);
		
		return result;
	}
	
	
	public static int GetGpsLow(double lng, double lat)
	{
		int iLat = (int)(lat * 1000000);
		int iLng = (int)(lng * 1000000);
		
		// Holds the digits GetGpsHigh dropped: the latitude's last four digits times 10000 plus
		// the longitude's last four. For the same input that is 92300000 + 7428.
		int result = iLat % 10000 * 10000;
		result += (iLng % 10000);

		return result;
	}
	

	public static String GetDouble1(double num) 
	{	
		// A new formatter is built on each call, so concurrent callers share no formatter state.
		DecimalFormat formatter=new DecimalFormat("");
		return formatter.format(num);	
	}
	
	
	public static String GetDouble2(double num) 
	{	
		DecimalFormat formatter=new DecimalFormat("");
		return formatter.format(num);	
	}

	
	public static String DecimalToInteger(String Decimal)
	{
		// Turns a decimal string into whole hundredths. Null and empty input return early.
		if(Decimal == null)
			return "";
		String result;
		String mDecimal = Decimal.replace("", "");
		int index = mDecimal.indexOf("");
		int len = mDecimal.length();
		if(len == 0)
		{
			result = "";
			return result;
		}
		boolean NeedCarryCheck = false;
		
		// The separator comes first, so there is no whole part and only the fraction digits are
		// used.
		if(index == 0)
		{
			if(len == 1)
				result = "";
			else if(len == 2)
				result = "" + mDecimal.charAt(index+1);
			else if(len == 3)
				result = "" + mDecimal.charAt(index+1) + mDecimal.charAt(index+2);
			else
			{
				NeedCarryCheck = true;
				// With more than two fraction digits, three are kept and rounded by the carry step
				// below.
				result = "" + mDecimal.substring(1, 4);;
			}
		}
		else if(index == -1)
		{
			result = mDecimal + "";
		}
		else if(index == len-1)
		{
			result = mDecimal.substring(0, index) + "";
		}
		else if(index != -1 && index == len-2)
		{
			result = mDecimal.substring(0, index) + mDecimal.charAt(index+1) + "";
		}
		else if(index != -1 && index == len-3)
		{
			result = mDecimal.substring(0, index) + mDecimal.charAt(index+1) + mDecimal.charAt(index+2);
		}	
		else
		{
			NeedCarryCheck = true;
			result = mDecimal.substring(0, index) + mDecimal.substring(index+1, index+4);
		}
		
		result = result.replace("", "");
		if(NeedCarryCheck)
		{
			// Adding 5 and dividing by 10 rounds on the third fraction digit. For example, whole
			// part 12 with fraction 3456 keeps 12345, and (12345 + 5) / 10 gives 1235.
			result = "" + ((int)(Double.parseDouble(result) + 5) / 10);
		}
		return result;
	}
	
	
	/**
	 * The inverse of DecimalToInteger: the last two digits become the fraction. For example,
	 * "12345" becomes "123", the separator, then "45".
	 */
	public static String IntegerToDecimal(String Integer) throws IndexOutOfBoundsException 
	{
		if(Integer == null)
			return "";
		String result;
		int len = Integer.length();
		
		if(len == 0)
		{
			result = "";
		}
		else if(len == 1)
		{
			result = "" + Integer;
		}
		else if(len == 2)
		{
			result = "" + Integer;
		}
		else
		{
			result = Integer.substring(0, len-2) + "" + Integer.substring(len-2, len);
		}
		return result;
	}
	

	public static int parseInt(String strInt)
	{
		int i = 0;
		if(strInt == null || "".equals(strInt))
			return i;
		
		try
		{
			// Malformed or out-of-range text, such as eleven digits, throws inside and leaves 0.
			i = Integer.parseInt(strInt);
		}
		catch(Exception e)
		{			
		}
		return i;
	}
	
	
	public static double parseDouble(String strDouble)
	{
		double d = 0;
		if(strDouble == null || "".equals(strDouble))
			return d;
		
		try
		{
		    // Any parse failure leaves 0.
		    d = Double.parseDouble(strDouble);
		}
		catch(Exception e)
		{			
		}
		return d;	
	}
	
	
	public static String urlEncode(String str)
	{
		if(str == null || "".equalsIgnoreCase(str))
			return str;
		
		// The one-argument form uses the platform default encoding; null and empty input come back
		// unchanged.
		return URLEncoder.encode(str);
	}
	
	
	public static String urlDecode(String str)
	{
		if(str == null || "".equalsIgnoreCase(str))
			return str;
		
		// A malformed % sequence makes URLDecoder throw IllegalArgumentException to the caller.
		return URLDecoder.decode(str);
	}
	
	
	public static String Mask(String str, String masker, int startPos, int masklen)
	{
		String result = null;
		if(str == null)
			result = "";
		else
		{
			// A negative masklen returns str untouched.
			if(masklen < 0)
				result = str;
			else
			{
			    int l = str.length();
				// A start past the end is clamped, so the mask is appended.
				if(startPos > l)
					startPos = l;
				String head = str.substring(0, startPos);
				
				startPos += masklen;
				// The tail resumes after the masked span. For example, "13812345678" with "*", 3
				// and 4 gives "138****5678". Masking past the end still adds all masklen markers,
				// so "abc" with 2 and 3 gives "ab***".
				String tail = str.substring((startPos > l)?l:startPos);
				for(int i = 0; i < masklen; i++)
					head += masker;
				head += tail;
			    result = head;
			}
		}
		return result;
	}

	
	public static String ExtractVsid(String str)
	{
		String vsid = null;
		
		if(str != null && !"".equals(str))
		{
			String strprefix = "";
			String strsuffix = "";
			int prefix = str.indexOf(strprefix);
			int suffix = str.indexOf(strsuffix);
			// The value begins five chars after the prefix match and ends at the suffix match.
			// Requiring a gap above 5 keeps it non-empty.
			if(prefix != -1 && suffix != -1 && suffix-prefix > 5)
				vsid = str.substring(prefix+5, suffix);
		}
		return vsid;
	}
	
	
	/**
	 * Uses the same extraction as ExtractVsid, with its own markers.
	 */
	public static String ExtractVsType(String str)
	{
		String vstype = null;
		
		if(str != null && !"".equals(str))
		{
			String strprefix = "";
			String strsuffix = "";
			int prefix = str.indexOf(strprefix);
			int suffix = str.indexOf(strsuffix);
			if(prefix != -1 && suffix != -1 && suffix-prefix > 5)
				vstype = str.substring(prefix+5, suffix);
		}
		return vstype;
	}
	
	
	public static String ExtractGcsid(String str)
	{
		String gcsid = null;
		
		if(str != null && !"".equals(str))
		{
			String strprefix = "";
			int prefix = str.indexOf(strprefix);
			if(prefix != -1 )
				gcsid = str.substring(prefix+7);
		}
		return gcsid;
	}
	
	
	public static String FilterFileChar(String str)
	{
		String result;
		if(str == null)
			result = "";
		else
		{
			String regex = "";
			result = str.replaceAll(regex, "");
		}
		return result;
	}
	
	
	public static String ReplaceSpace(String str)
	{
		String result;
		if(str == null)
			result = "";
		else
		{
			String regex = "";
			result = str.replaceAll(regex, "");
		}
		return result;
	}
	
	
	public static String getJsonObject(String str)
	{
		String result = null;
		if(str != null && Validator.IsContainJson(str))
		{
			int start = str.indexOf("");
			int end = str.lastIndexOf("");
			// A marker at index 0 is rejected, and end is exclusive, so the char at end is not
			// included.
			if(start > 0 && start <= end && end <= str.length())
				result = str.substring(start, end);
		}
		return result;
	}

	
	private static double rad(double d)
	{
		// Converts degrees to radians.
		return d * Math.PI /180.0;
	}
	
	
	/**
	 * Haversine great-circle distance on a sphere of radius 6378.137 km, returned in meters. For
	 * example, one degree of latitude comes to about 111319 m.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) 
	{
	    final double EARTH_RADIUS = 6378.137;
	    double radLat1 = rad(lat1);
	    double radLat2 = rad(lat2);
	    double a = radLat1 - radLat2;
	    double b = rad(lng1) - rad(lng2);
	    double s = 2 * Math.asin
	    (
	    	Math.sqrt
	        (
	    		Math.pow(Math.sin(a/2),2) +  Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)
	        )
	     );
	    s = s * EARTH_RADIUS;
	    return s * 1000;
	}
	
	
	public static String convert(String str, int index)
	{
		try
		{
			char[] chars = str.toCharArray();
			int len = chars.length;
			int len2 = "".length();
			for(int i = 0; i < len; i++)
				chars[i] = (char)(chars[i] ^ "".charAt((i + index) % len2));
			str = new String(chars);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// str is reassigned only after the loop, so on an exception the input is returned
		// unchanged.
		return str;
	}
	
	/**
	 * Keys are tried in array order, and the first key with an accepted match wins even if a later
	 * key occurs earlier in str. A match is accepted at index 0, or when the built-in pattern
	 * erases the char before it.
	 */
	public static int hasKeys(String str, String[] keys)
	{
		int pos = -1;
		if(str != null && keys != null)
		{
		    int len = keys.length;
		    int size = str.length();
		    for(int k = 0; k < len; k++)
		    {
		    	int index = -1;
		    	for(pos = 0; pos < size; )
		    	{
		    		index = str.indexOf(keys[k], pos);
		    		if(index < 0)
		    			break;
		    		else if(index == 0)
		    			return index + keys[k].length();
		    		else
		    		{
		    			String spliter = "" + str.charAt(index-1);
		    			spliter = spliter.replaceAll("", "");
		    			if(spliter.length() == 0)
		    				return index + keys[k].length();
		    			// A rejected match resumes the search just after that occurrence.
		    			pos = index + keys[k].length();
		    		}
		    	}
		    }
		}
		return -1;
	}

	/**
	 * Single-key form of hasKeys. A null argument or no accepted match yields -1, because indexOf
	 * ends at -1.
	 */
	public static int hasKey(String str, String key)
	{
		int pos = -1;
		if(str != null && key != null)
		{
			pos = str.indexOf(key);
			while(pos >= 0)
			{
				if(pos == 0)
					return pos + key.length();
				else
				{
					String spliter = "" + str.charAt(pos-1);
					spliter = spliter.replaceAll("", "");
	    			if(spliter.length() == 0)
	    			{
	    				return pos + key.length();
	    			}
	    			pos = str.indexOf(key, pos + key.length());
				}
			}
		}
		return pos;
	}	
	
	/**
	 * Here spliter is a regex. A preceding char is accepted only when the regex erases it
	 * completely. For example, with "&", str "a=1&b=2" and key "b=", the match at 4 follows '&',
	 * so 6 is returned.
	 */
	public static int hasKeys(String str, String[] keys, String spliter)
	{
		int pos = -1;
		if(str != null && keys != null)
		{
		    int len = keys.length;
		    int size = str.length();
		    for(int k = 0; k < len; k++)
		    {
		    	int index = -1;
		    	for(pos = 0; pos < size; )
		    	{
		    		index = str.indexOf(keys[k], pos);
		    		if(index < 0)
		    			break;
		    		else if(index == 0)
		    			return index + keys[k].length();
		    		else
		    		{
		    			String s = "" + str.charAt(index-1);
		    			s = s.replaceAll(spliter, "");
		    			if(s.length() == 0)
		    				return index + keys[k].length();
		    			pos = index + keys[k].length();
		    		}
		    	}
		    }
		}
		return -1;
	}
	
	public static List<String> getValueofKeys(String[] fields, String[] keys)
	{
		List<String> values = new ArrayList<String>();
		if(fields != null && keys != null)
		{
			int size = fields.length;
			int len = keys.length;
			for(int i = 0; i < size; i++)
			{
				String field = fields[i];
				for(int j = 0; j < len; j++)
				{
					if(field.startsWith(keys[j]))
					{
						int index = keys[j].length();
						values.add(field.substring(index));
						// Setting j = len ends the inner loop, so each field gives at most one
						// value, from its first matching key. Fields with no match add nothing.
						j = len;
					}
				}
			}
		}
		return values;
	}	
	
	/**
	 * Collects the remainder of every field starting with key, in field order.
	 */
	public static List<String> getValueofKey(String[] fields, String key)
	{
		List<String> values = new ArrayList<String>();
		if(fields != null && key != null)
		{
			int size = fields.length;
			for(int i = 0; i < size; i++)
			{
				String field = fields[i];
				if(field.startsWith(key))
				{
					int index = key.length();
					values.add(field.substring(index));
				}
			}
		}
		return values;
	}
	
	/**
	 * Single-key form of the spliter-regex hasKeys.
	 */
	public static int hasKey(String str, String key, String spliter)
	{
		int pos = -1;
		if(str != null && key != null)
		{
			pos = str.indexOf(key);
			while(pos >= 0)
			{
				if(pos == 0)
					return pos + key.length();
				else
				{
					String s = "" + str.charAt(pos-1);
					s = s.replaceAll(spliter, "");
	    			if(s.length() == 0)
	    			{
	    				return pos + key.length();
	    			}
	    			pos = str.indexOf(key, pos + key.length());
				}
			}
		}
		return pos;
	}
		
	public static String getValueofKey(String str, String[] keys, String spliter)
	{
		String value = null;
		
		int index = hasKeys(str, keys, spliter);
		if(index != -1)
		{
			// The value is the text after the key up to the first spliter match. For example,
			// "a=1&b=2" with "b=" gives "2". split never returns null, and an empty remainder
			// yields one empty piece.
			String[] tmps = str.substring(index).split(spliter);
			if(tmps != null && tmps.length > 0)
				value = tmps[0];
		}
		return value;
	}
	
	public static String getValueofKey(String str, String key, String spliter)
	{
		String value = null;
		
		int index = hasKey(str, key, spliter);
		if(index != -1)
		{
			// The same value extraction as the keys overload, but for a single key.
			String[] tmps = str.substring(index).split(spliter);
			if(tmps != null && tmps.length > 0)
				value = tmps[0];
		}
		return value;
	}	
	
	public static String getValueofKey(String str, String[] keys)
	{
		String value = null;
		
		int index = hasKeys(str, keys);
		if(index != -1)
		{
			// Uses the built-in split pattern instead of a caller-supplied one.
			String[] tmps = str.substring(index).split("");
			if(tmps != null && tmps.length > 0)
				value = tmps[0];
		}
		return value;
	}

	public static void main(String[] args)
	{
		// Runs getJsonObject on a fixed sample and prints the result.
		String str3 = "";
		System.out.println(DataConverter.getJsonObject(str3));
	}
	
	public static String getCurrencySymbolById(String currencyId)
	{
		String currencySymbol = null;
		// Text that does not parse becomes 0 and falls through to the default case.
		int type = DataConverter.parseInt(currencyId);
		switch(type)
		{
			case 1:
			    // getSymbol gives the symbol for the default locale and may return the ISO code
			    // itself. An unknown code makes getInstance throw IllegalArgumentException.
			    currencySymbol = Currency.getInstance("").getSymbol();
			    break;
			case 2:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
			case 3:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
			case 4:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
			case 5:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
			case 6:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
			
			default:
				currencySymbol = Currency.getInstance("").getSymbol();
				break;
		}
		return currencySymbol;
	}
	
	
	public static String getDomainName(String url) {  
	 String domainName = "";  
	 try {  
	  Pattern p = Pattern.compile("", Pattern.CASE_INSENSITIVE);  
	  Matcher matcher = p.matcher(url);  
	  // The result of find is ignored. With no match, group throws IllegalStateException, and the
	  // catch returns url unchanged; a null url also ends in the catch.
	  matcher.find();  
	  domainName = matcher.group();  
	 } catch (Exception e) {  
	  domainName = url;  
	 }  
	  
	 return domainName;  
	}
	
	
   /**
     * 将对象列表的数据拼接为字符串
   * @param list
   * @return
   */
  public static String getArray(List<CommonFieldInfo> list){
   if(list!=null && list.size()>0){
    StringBuffer buffer = new StringBuffer();
    for(int i=0;i<list.size();i++){
      CommonFieldInfo info = list.get(i);
      // A null getData becomes the text "null" through string concatenation.
      buffer.append(info.getData()+"");
    }
    // The last char of the joined text is removed. A null or empty list returns null instead.
    return buffer.deleteCharAt(buffer.length()-1).toString();
   }
   return null;

  }
}
