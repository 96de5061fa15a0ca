/*
 * Filled from one shopitem element; imgUrl takes image text, extrainfo gets one string per
 * extrainfoitem.
 */
package nl.alrevik.shopkorting.holders;

import java.util.List;

public class ShopsHolder {

	public String shopid;
	public String name;
	public String imgUrl;
	public String korting;
	public String omschrijving;
	public List<String> extrainfo;
	public String trackingurl;
	
}
