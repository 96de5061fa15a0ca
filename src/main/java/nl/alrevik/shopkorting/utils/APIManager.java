package nl.alrevik.shopkorting.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import nl.alrevik.shopkorting.holders.AccountCashbackHolder;
import nl.alrevik.shopkorting.holders.AccountDataHolder;
import nl.alrevik.shopkorting.holders.CategoriesHolder;
import nl.alrevik.shopkorting.holders.LastNewsHolder;
import nl.alrevik.shopkorting.holders.ShopsHolder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager for all actions the app does with the web service
 * 
 */
public class APIManager {

	/**
	 * Returned by the get* calls. 0 means the result was stored in DataHolder, and 1 means nothing
	 * usable arrived.
	 */
	private int RESULT_UPDATED = 0;
	private int RESULT_NO_DATA = 1;
	
	DataHolder data;

	public APIManager() {
		// Every successful call writes into this shared singleton rather than returning the data.
		data = DataHolder.getInstance();
	}
	
	/**
	 * Only spaces are escaped. For example, "a b" becomes "a%20b", and other reserved characters
	 * pass through unchanged.
	 */
	private String encodeSpaces(String url) {
		return url.replace(" ", "%20");
		
	}
	
	/**
	 * API-call to get the categories by given url
	 * 
	 * @param url
	 *            - The url to categories api-call
	 * @return RESULT_UPDATED or RESULT_NO_DATA
	 */
	public int getLastNewsCategories(String url) {

		// Unlike getLastNews and getShops, a failure here replaces the stored categories with an
		// empty list instead of keeping the previous ones.
		ArrayList<CategoriesHolder> categoriesList = getNetworkItems(url);

		if (categoriesList != null) {
			
			data.setLastNewsCategories(categoriesList);
			return RESULT_UPDATED;
			
		} else {
			
			data.setLastNewsCategories(new ArrayList<CategoriesHolder>());
			return RESULT_NO_DATA;
		}
	}
	
	public int getShopsCategories(String url) {

		ArrayList<CategoriesHolder> categoriesList = getNetworkItems(url);

		if (categoriesList != null) {
			
			data.setShopsCategories(categoriesList);
			return RESULT_UPDATED;
			
		} else {
			
			data.setShopsCategories(new ArrayList<CategoriesHolder>());
			return RESULT_NO_DATA;

		}
	}

	/**
	 * Get an entire XML file from the internet, used for API-calls
	 * 
	 * @param url
	 *            - The url of the XML file
	 * @return ArrayList of CategoriesHolder or null if fail
	 */
	private ArrayList<CategoriesHolder> getNetworkItems(String url) {

		// Any exception from the fetch or the parse is swallowed and gives null. Callers map null
		// to RESULT_NO_DATA.
		ArrayList<CategoriesHolder> returnData = null;
		try {
			String data = HttpUtils.getString(url);
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, getName returns the tag exactly as written, including any
			// prefix, so the equals checks below compare raw names.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));

			returnData = parseXML(parser);

		} catch (Exception e) {
		}

		return returnData;
	}

	/**
	 * Parse an XML file into an array of CategoriesHolders
	 * 
	 * @param parser
	 *            - An XML pullparser
	 * @return ArrayList of CategoriesHolders
	 */
	private ArrayList<CategoriesHolder> parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		// The list is created on START_DOCUMENT, which a freshly set-up parser reports first. A
		// document with no items therefore yields an empty list, not null.
		ArrayList<CategoriesHolder> products = null;
		int eventType = parser.getEventType();
		CategoriesHolder currentProduct = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				products = new ArrayList<CategoriesHolder>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();

				// Start tags are matched case-sensitively, while the closing tag is matched with
				// equalsIgnoreCase.
				if (name.equals("categoryitem")) {

					currentProduct = new CategoriesHolder();

				} else if (currentProduct != null) {

					if (name.equals("categoryid")) {
						// nextText consumes up to and including the child's end tag, so the
						// END_TAG case below only ever sees item-level closing tags.
						currentProduct.categoryid = parser.nextText();
					} else if (name.equals("name")) {
						currentProduct.name = parser.nextText();
					}

				}
				break;
			case XmlPullParser.END_TAG:

				name = parser.getName();
				// An item is added only when its closing tag is reached. A truncated document
				// throws first, and the whole call then returns null.
				if (name.equalsIgnoreCase("categoryitem")
						&& currentProduct != null) {
					products.add(currentProduct);
				}

			}
			eventType = parser.next();

		}

		return products;

	}

	/**
	 * API-call to get lastnews
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return RESULT_UPDATED or RESULT_NO_DATA
	 */
	public int getLastNews(String url) {

		// On failure, the news already stored in DataHolder is left untouched.
		ArrayList<LastNewsHolder> lastnewsList = getNetworkNews(url);

		if (lastnewsList != null) {
			
			data.setLastNews(lastnewsList);
			return RESULT_UPDATED;
			
		} else {

			return RESULT_NO_DATA;
		}

	}

	/**
	 * Get an entire XML file from the internet, used for API-calls
	 * 
	 * @param url
	 *            - The url of the XML file
	 * @return ArrayList of LastNewsHolder or null if fail
	 */
	private ArrayList<LastNewsHolder> getNetworkNews(String url) {

		// Same contract as getNetworkItems: every exception becomes null.
		ArrayList<LastNewsHolder> returnData = null;
		try {
			String data = HttpUtils.getString(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));

			returnData = parseLastNewsXML(parser);

		} catch (Exception e) {
		}

		return returnData;
	}

	/**
	 * Parse an XML file into an array of LastNewsHolders
	 * 
	 * @param parser
	 *            - An XML pullparser
	 * @return ArrayList of LastNewsHolders
	 */
	private ArrayList<LastNewsHolder> parseLastNewsXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		ArrayList<LastNewsHolder> products = null;
		int eventType = parser.getEventType();
		LastNewsHolder currentProduct = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				products = new ArrayList<LastNewsHolder>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equals("nieuwsitem")) {

					currentProduct = new LastNewsHolder();

				} else if (currentProduct != null) {

					if (name.equals("date")) {
						currentProduct.date = parser.nextText();
					} else if (name.equals("title")) {
						currentProduct.title = parser.nextText();
					} else if (name.equals("nieuwsid")) {
						currentProduct.nieuwsid = parser.nextText();
					} else if (name.equals("image")) {
						currentProduct.imgUrl = parser.nextText();
					}

				}
				break;
			case XmlPullParser.END_TAG:

				name = parser.getName();
				if (name.equalsIgnoreCase("nieuwsitem")
						&& currentProduct != null) {
					products.add(currentProduct);
				}

			}
			eventType = parser.next();

		}

		return products;

	}

	/**
	 * API-call to get shops
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return RESULT_UPDATED or RESULT_NO_DATA
	 */
	public int getShops(String url) {

		// On failure, the shops already stored in DataHolder are left untouched.
		ArrayList<ShopsHolder> shopsList = getNetworkShops(url);

		if (shopsList != null) {
			
			data.setShops(shopsList);
			return RESULT_UPDATED;
			
		} else {

			return RESULT_NO_DATA;
		}

	}

	/**
	 * Get an entire XML file from the internet, used for API-calls
	 * 
	 * @param url
	 *            - The url of the XML file
	 * @return ArrayList of ShopsHolder or null if fail
	 */
	private ArrayList<ShopsHolder> getNetworkShops(String url) {

		// Same contract as getNetworkItems: every exception becomes null.
		ArrayList<ShopsHolder> returnData = null;
		try {
			String data = HttpUtils.getString(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));

			returnData = parseShopsXML(parser);

		} catch (Exception e) {
		}

		return returnData;
	}
	
	/**
	 * Parse an XML file into an array of ShopsHolders
	 * 
	 * @param parser
	 *            - An XML pullparser
	 * @return ArrayList of ShopsHolders
	 */
	private ArrayList<ShopsHolder> parseShopsXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		ArrayList<ShopsHolder> products = null;
		int eventType = parser.getEventType();
		ShopsHolder currentProduct = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				products = new ArrayList<ShopsHolder>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equals("shopitem")) {

					currentProduct = new ShopsHolder();

				} else if (currentProduct != null) {

					if (name.equals("shopid")) {
						currentProduct.shopid = parser.nextText();
					} else if (name.equals("name")) {
						currentProduct.name = parser.nextText();
					} else if (name.equals("image")) {
						currentProduct.imgUrl = parser.nextText();
					} else if (name.equals("korting")) {
						currentProduct.korting = parser.nextText();
					} else if (name.equals("omschrijving")) {
						currentProduct.omschrijving = parser.nextText();
					} else if (name.equals("extrainfo")) {
						currentProduct.extrainfo = new ArrayList<String>();
					} else if (name.equals("extrainfoitem")) {
						currentProduct.extrainfo.add(parser.nextText());
					}  else if (name.equals("trackingurl")) {
						currentProduct.trackingurl = parser.nextText();
					}

				}
				break;
			case XmlPullParser.END_TAG:

				name = parser.getName();
				if (name.equalsIgnoreCase("shopitem")
						&& currentProduct != null) {
					products.add(currentProduct);
				}

			}
			eventType = parser.next();

		}

		return products;

	}

	/**
	 * API-call to (get) account data
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return RESULT_UPDATED or RESULT_NO_DATA
	 */
	public int getAccountData(String url) {

		// On failure, the stored account data is left untouched.
		AccountDataHolder accountData = getNetworkAccountData(url);

		if (accountData != null) {
			
			data.setAccountData(accountData);
			return RESULT_UPDATED;
			
		} else {

			return RESULT_NO_DATA;
		}

	}

	/**
	 * Get an entire XML file from the internet, used for API-calls
	 * 
	 * @param url
	 *            - The url of the XML file
	 * @return AccountDataHolder or null if fail
	 */
	private AccountDataHolder getNetworkAccountData(String url) {

		// Same contract as getNetworkItems: every exception becomes null.
		AccountDataHolder returnData = null;
		try {
			String data = HttpUtils.getString(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));

			returnData = parseAccountDataXML(parser);

		} catch (Exception e) {
		}

		return returnData;
	}
	
	/**
	 * Parse an XML file into an AccountDataHolder
	 * 
	 * @param parser
	 *            - An XML pullparser
	 * @return AccountDataHolder
	 */
	private AccountDataHolder parseAccountDataXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		// The holder is created on START_DOCUMENT, so a well-formed response without any of the
		// three tags still returns a holder with null fields, and the caller reports
		// RESULT_UPDATED.
		AccountDataHolder product = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				product = new AccountDataHolder();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();

				// Tags are matched at any depth. If a tag repeats, the last occurrence wins.
				if (name.equals("voornaam")) {

					product.voornaam = parser.nextText();

				} else if (name.equals("achternaam")) {

					product.achternaam = parser.nextText();

				} else if (name.equals("betaalid")) {

					product.betaalid = parser.nextText();

				} 
				break;
			}
			eventType = parser.next();

		}

		return product;

	}
	
	/**
	 * API-call to create an account
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return 0 if created, 1 if the account already exists, 2 if an error occured
	 */
	public int createAccount(String url) {

		// response contains "bestaat" when username already exists
		try {
			String data = HttpUtils.getString(url);
			// Any successful response containing "bestaat" counts as an existing account. Every
			// other successful response, including an empty one, counts as created.
			if (data.contains("bestaat")) {
				return 1;
			} else {
				return 0;
			}

		} catch (Exception e) {
		}

		return 2;
	}
	
	/**
	 * API-call to save changes made in account 
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return 0 if saved, otherwise 1
	 */
	public int saveAccountChanges(String url) {

		try {
			
			String data = HttpUtils.getString(encodeSpaces(url));
			// Boolean.parseBoolean accepts only "true", ignoring case. For example, "true\n" or "
			// true" parse as false and give 1.
			if (Boolean.parseBoolean(data)) {
				return 0;
			} else {
				return 1;
			}

		} catch (Exception e) {
		}

		// A refused save and a thrown exception both return 1, so callers cannot tell them apart.
		return 1;
	}
	
	/**
	 * API-call to login the user
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return 0 if logged in, 1 if refused, 2 if an error occured
	 */
	public int checkLogin(String url) {

		// returns false when username/password are not correct
		try {
			String data = HttpUtils.getString(url);
			// Same parsing as saveAccountChanges, but an exception returns 2 so that errors stay
			// distinct from a refused login.
			if (Boolean.parseBoolean(data)) {
				return 0;
			} else {
				return 1;
			}

		} catch (Exception e) {
		}

		return 2;
	}
	
	/**
	 * API-call to get cashback(s)
	 * 
	 * @param urls
	 *            - The urls of the API-calls
	 * @return RESULT_UPDATED or RESULT_NO_DATA
	 */
	public int getAccountCashback(String... urls) {

		// One list per URL, kept in the same order as urls so positions line up with the requests.
		ArrayList<ArrayList<AccountCashbackHolder>> accountCashbacks = new ArrayList<ArrayList<AccountCashbackHolder>>();
		
		for (int i = 0; i < urls.length; i++) {

			ArrayList<AccountCashbackHolder> accountCashback = getNetworkAccountCashback(urls[i]);
			accountCashbacks.add(accountCashback);
		}

		// This is all-or-nothing: if any URL failed, nothing is stored. With zero URLs, an empty
		// list is stored and RESULT_UPDATED is returned.
		for (int i = 0; i < urls.length; i++) {
			if (accountCashbacks.get(i) == null) {
				return RESULT_NO_DATA;
			}
		}
		
		data.setAccountCashback(accountCashbacks);
		return RESULT_UPDATED;

	}

	/**
	 * Get an entire XML file from the internet, used for API-calls
	 * 
	 * @param url
	 *            - The url of the XML file
	 * @return ArrayList of AccountCashbackHolder or null if fail
	 */
	private ArrayList<AccountCashbackHolder> getNetworkAccountCashback(
			String url) {

		// Same contract as getNetworkItems: every exception becomes null.
		ArrayList<AccountCashbackHolder> returnData = null;
		try {
			String data = HttpUtils.getString(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(data));

			returnData = parseAccountCashbackXML(parser);

		} catch (Exception e) {
		}

		return returnData;
	}

	/**
	 * Parse an XML file into an array of AccountCashbackHolders
	 * 
	 * @param parser
	 *            - An XML pullparser
	 * @return ArrayList of AccountCashbackHolders
	 */
	private ArrayList<AccountCashbackHolder> parseAccountCashbackXML(
			XmlPullParser parser) throws XmlPullParserException, IOException {

		ArrayList<AccountCashbackHolder> products = null;
		int eventType = parser.getEventType();
		AccountCashbackHolder currentProduct = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			String name;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				products = new ArrayList<AccountCashbackHolder>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName();

				if (name.equals("statitem")) {

					currentProduct = new AccountCashbackHolder();

				} else if (currentProduct != null) {

					if (name.equals("date")) {
						currentProduct.date = parser.nextText();
					} else if (name.equals("name")) {
						currentProduct.name = parser.nextText();
					} else if (name.equals("cashback")) {
						currentProduct.cashback = parser.nextText();
					}

				}
				break;
			case XmlPullParser.END_TAG:

				name = parser.getName();
				if (name.equalsIgnoreCase("statitem")
						&& currentProduct != null) {
					products.add(currentProduct);
				}

			}
			eventType = parser.next();

		}

		return products;

	}

	/**
	 * API-call to request payment
	 * 
	 * @param url
	 *            - The url of the API-call
	 * @return 0 if requested, otherwise 1
	 */
	public int requestPayment(String url) {

		try {
			String data = HttpUtils.getString(url);
			// Same parsing as saveAccountChanges: only a body of exactly "true", ignoring case,
			// returns 0.
			if (Boolean.parseBoolean(data)) {
				return 0;
			} else {
				return 1;
			}

		} catch (Exception e) {
		}

		return 1;
	}

}
