/*
 * Location content. Parser reads "lat,lng" after a geo key, plus address and label keys, into
 * CommonFieldInfo fields that the getters and setters create on demand. toString writes
 * "GEO:lat,lng" followed by the address and label, and getPoint converts the coordinates to
 * millionths of a degree for a Mapbar GeoPoint. getFields returns the base fields plus address and
 * label, without the coordinates.
 */
package com.cydalia.datacenter;

import com.mapbar.android.maps.GeoPoint;
import com.cydalia.android.enigmacode.R;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * A geographic location holding latitude, longitude, an address and a label. These fields are
 * typed LAT, LNG, ADDR and ADDRLabel.
 */
public class GeoInfo extends ContentBaseInfo {

	/**
	 * isGeoFormat lowercases its input, so "GEO:" only matters to Parser's key lookup.
	 */
	static String[] GeoKey = new String[] { "GEO:", "geo:", "ll:", "经纬度:" };
	static String[] AddressKey = new String[] { "ADDR:", "ADR:", "addr:", "adr:" };
	static String[] LabelKey = new String[] { "LABEL:", "label:", };
	CommonFieldInfo Lat;
	CommonFieldInfo Lng;
	CommonFieldInfo Addr;
	CommonFieldInfo AddrLabel;

	/**
	 * Returns "" when either coordinate is missing; otherwise it joins both fields' messages.
	 */
	public String Validate() {
		if (Lat == null || Lng == null) {
			return "";
		}
		return Lat.Validate() + Lng.Validate();
	}

	public String getdLat() {
		return Lat != null && Validator.isEffective(Lat.getData()) ? Lat
				.getData() : "";
	}

	public String getdLng() {
		return Lng != null && Validator.isEffective(Lng.getData()) ? Lng
				.getData() : "";
	}

	/**
	 * Calling this creates the field, which changes what Validate and toString see afterwards.
	 */
	public CommonFieldInfo getLat() {
		if (Lat == null) {
			Lat = new CommonFieldInfo();
			Lat.setType(CommonFieldInfo.FieldType.LAT);
		}
		return Lat;
	}

	public CommonFieldInfo getLng() {
		if (Lng == null) {
			Lng = new CommonFieldInfo();
			Lng.setType(CommonFieldInfo.FieldType.LNG);
		}
		return Lng;
	}

	public void setdLat(String dLat) {
		if (Lat == null) {
			Lat = new CommonFieldInfo();
			Lat.setType(CommonFieldInfo.FieldType.LAT);
		}
		Lat.setData(dLat);
	}

	public void setdLng(String dLng) {
		if (Lng == null) {
			Lng = new CommonFieldInfo();
			Lng.setType(CommonFieldInfo.FieldType.LNG);
		}
		Lng.setData(dLng);
	}

	public CommonFieldInfo getAddr() {
		if (Addr == null) {
			Addr = new CommonFieldInfo();
			Addr.setType(CommonFieldInfo.FieldType.ADDR);
		}
		return Addr;
	}

	public void setAddr(String addr) {
		if (Addr == null) {
			Addr = new CommonFieldInfo();
			Addr.setType(CommonFieldInfo.FieldType.ADDR);
		}
		Addr.setData(addr);
	}

	public CommonFieldInfo getAddrLabel() {
		if (AddrLabel == null) {
			AddrLabel = new CommonFieldInfo();
			AddrLabel.setType(CommonFieldInfo.FieldType.ADDRLabel);
		}
		return AddrLabel;
	}

	public void setAddrLabel(String addrLabel) {
		if (AddrLabel == null) {
			AddrLabel = new CommonFieldInfo();
			AddrLabel.setType(CommonFieldInfo.FieldType.ADDRLabel);
		}
		AddrLabel.setData(addrLabel);
	}

	/**
	 * A latitude of "39.5" becomes 39500000; the int cast truncates any fraction toward zero.
	 */
	public GeoPoint getPoint() {
		return new GeoPoint(
				(int) (DataConverter.parseDouble(getdLat()) * 1E6),
				(int) (DataConverter.parseDouble(getdLng()) * 1E6));
	}

	public List<CommonFieldInfo> getFields() {

		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();

		fields.addAll(super.getFields());
		if (Addr != null) {
			fields.add(Addr);
		}
		if (AddrLabel != null) {
			fields.add(AddrLabel);
		}
		return fields;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("GEO:");

		// Spliter comes from the base class and ends the coordinate pair.
		result.append(getdLat() + "," + getdLng() + Spliter);
		if (Addr != null) {
			result.append(Addr.toString());
		}
		if (AddrLabel != null) {
			result.append(AddrLabel.toString());
		}
		return result.toString();
	}

	public static boolean isGeoFormat(String text) {
		if (text != null) {
			String mstr = text.toLowerCase();
			for (int i = 0, size = GeoKey.length; i < size; i++) {
				// Matches only at the start of the text, ignoring case.
				if (mstr.startsWith(GeoKey[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public ContentFormat getFormat() {
		return format = ContentFormat.GEO;
	}

	public int getFormatRes() {
		return R.drawable.wcc_qr_geo;
	}

	public int getFormatNameRes() {
		return R.string.qr_title_location;
	}

	@Override
	public boolean Parser() {
		if (OriContent == null) {
			return false;
		}
		// The base class parses the whole content first, before the geo-specific keys are read.
		Parser(OriContent, this);
		String data = DataConverter.getValueofKey(OriContent, GeoKey);
		if (Validator.isEffective(data)) {
			String[] latlng = data.split(",");
			// "39.5,116.25" gives two parts; a third part such as an altitude makes Parser return
			// false before the address and label are read.
			if (latlng.length != 2) {
				return false;
			}
			setdLat(latlng[0]);
			setdLng(latlng[1]);
		}
		data = DataConverter.getValueofKey(OriContent, AddressKey);
		if (Validator.isEffective(data)) {
			setAddr(data);
		}
		data = DataConverter.getValueofKey(OriContent, LabelKey);
		if (Validator.isEffective(data)) {
			setAddrLabel(data);
		}
		return true;
	}

	@Override
	public String getDiscription() {
		// Prefers the label, then the address, then "lat,lng", which is "," when neither
		// coordinate is set.
		if (AddrLabel != null && Validator.isEffective(AddrLabel.getData())) {
			return AddrLabel.getData();
		} else if (Addr != null && Validator.isEffective(Addr.getData())) {
			return Addr.getData();
		}
		return getdLat() + "," + getdLng();
	}
}
