/*
 * Maps a date to the Chinese name of its star sign. A lazily created singleton fills a static list
 * with twelve signs in calendar order. Each sign holds an inclusive range written as month times
 * 100 plus day, so 01月20日 is 120. tellme makes sure the list exists, reduces the date with
 * VeDate.getMMdd and scans the ranges. Only the Chinese name and the range are kept; the other
 * constructor arguments are discarded.
 */
package com.cydalia.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConstellationProphet {
	
	/**
	 * The list is static and filled by the constructor. Its order matters because tellme's
	 * fallback reads index 11, which must be the sign whose range wraps past the year end.
	 */
	private static List<Constellation> constells = new ArrayList<ConstellationProphet.Constellation>();
	private static ConstellationProphet instance = null;
	
	private static ConstellationProphet getInstance(){
		// The instance is created only once, which keeps the list from being filled twice.
		if (instance == null) {
			instance = new ConstellationProphet();
		}
		return instance;
	}
	
	/**
	 * 初始化星座
	 */
	private ConstellationProphet(){
		constells.add ( new Constellation("水瓶座",	"Aquarius",		"01月20日─02月18日", 	120,	218,	"空气", "黑") );
		constells.add ( new Constellation("双鱼座",	"Pisces",		"02月19日─03月20日", 	219,	320,	"水", 	"蓝") );
		constells.add ( new Constellation("白羊座",	"Aries",		"03月21日─04月20日", 	321,	420,	"火", 	"红") );
		constells.add ( new Constellation("金牛座",	"Taurus",		"04月21日─05月20日", 	421,	520,	"土", 	"绿") );
		constells.add ( new Constellation("双子座",	"Gemini",		"05月21日─06月21日", 	521,	621,	"空气", "黄") );
		constells.add ( new Constellation("巨蟹座",	"Cancer",		"06月22日─07月22日", 	622,	722,	"水", 	"白") );
		constells.add ( new Constellation("狮子座",	"Leo",			"07月23日─08月22日", 	723,	822,	"火", 	"橙") );
		constells.add ( new Constellation("处女座",	"Virgo",		"08月23日─09月22日", 	823,	922,	"土", 	"灰") );
		constells.add ( new Constellation("天秤座",	"Libra",		"09月23日─10月22日", 	923,	1022,	"空气", "淡红") );
		constells.add ( new Constellation("天蝎座",	"Scorpio",		"10月23日─11月21日",	1023,	1121,	"水", 	"深红") );
		constells.add ( new Constellation("射手座",	"Sagittarius",	"11月22日─12月21日", 	1122,	1221,	"火", 	"紫红") );
		constells.add ( new Constellation("魔蝎座",	"Capricorn",	"12月22日─01月19日", 	1222,	119,	"火", 	"紫红") );
	}
	
	public static String tellme(Date date){
	    getInstance();
	    
		int MMdd = VeDate.getMMdd(date);
		
		// Only the first eleven signs are tested, because the last range, 1222 to 119, has its low
		// end above its high end and no value could satisfy both checks. Both bounds are
		// inclusive, so 1221 gives 射手座. Dates that match none of the eleven ranges, such as 1225
		// or 105, fall through to index 11.
		for (int i = 0; i < 11; i++) {
			Constellation constellation = constells.get(i);
			if ( MMdd <= constellation.getRangHigh() && MMdd >= constellation.getRangLow()){
				return constellation.getDescription();
			}
		}
		
		return constells.get(11).getDescription();
	}
	
	/**
	 * 星座信息
	 */
	private class Constellation{
		String ChName	= "";
		int RangLow		= 0;
		int RangHigh	= 0;
		
		private Constellation(String ChName, String EnName, String RangDate,
				int RangLow, int RangHigh, String Elem, String Color) {
			super();
			this.ChName = ChName;
			this.RangLow = RangLow;
			this.RangHigh = RangHigh;
		}
		
		private int getRangLow() {
			return RangLow;
		}

		private int getRangHigh() {
			return RangHigh;
		}

		private String getDescription() {
			return (ChName);
		}
	}
}
