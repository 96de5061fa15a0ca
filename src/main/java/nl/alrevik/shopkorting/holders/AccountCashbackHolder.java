/*
 * Mutable string record that APIManager fills from one statitem XML element.
 */
package nl.alrevik.shopkorting.holders;

public class AccountCashbackHolder {

	public String cashback;
	public String name;
	public String date;

}
