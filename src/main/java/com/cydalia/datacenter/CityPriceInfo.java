/*
 * Holds one city's price from a barcode lookup. The setter resolves the currency id to a symbol
 * when it is called, and a default symbol is resolved on first read if none was set.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;

public class CityPriceInfo{
	String Name;
	String Price;
	String CurrencySymbol;
	public String getName(){
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPrice() {
		return Price;
	}
	public String getCurrencyPrice() {
		return new StringBuilder(String.valueOf(getCurrencySymbol())).append(getPrice()).toString();
	}
	public void setPrice(String price){
		Price = price;
	}
	public String getCurrencySymbol() {
		if(CurrencySymbol==null){
			CurrencySymbol = DataConverter.getCurrencySymbolById(null);
		}
		return CurrencySymbol;
	}
	public void setCurrencySymbol(String currencyId) {
		CurrencySymbol =DataConverter.getCurrencySymbolById(currencyId);
	}
}
