/*
 * Record filled from one nieuwsitem element; imgUrl takes the image element's text.
 */
package nl.alrevik.shopkorting.holders;

public class LastNewsHolder {

	public String date;
	public String title;
	public String nieuwsid;
	public String imgUrl;
	
}
