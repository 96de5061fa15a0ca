/*
 * Record APIManager fills from one categoryitem element's categoryid and name.
 */
package nl.alrevik.shopkorting.holders;

public class CategoriesHolder {

	public String categoryid;
	public String name;
	
}
