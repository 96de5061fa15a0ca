/*
 * String fields APIManager fills from voornaam, achternaam and betaalid XML elements.
 */
package nl.alrevik.shopkorting.holders;

public class AccountDataHolder {

	public String voornaam;
	public String achternaam;
	public String betaalid;
	
}
