/*
 * Keeps the app's loaded data in memory in one shared instance: the news and shop category lists,
 * the news and shop lists, the account data and the cashback lists. getInstance creates the
 * instance on its first call and returns that same one afterwards, so all callers see the same
 * values. Each field stays null until its setter runs and then holds the reference passed in.
 */
package nl.alrevik.shopkorting.utils;

import java.util.ArrayList;
import java.util.List;

import nl.alrevik.shopkorting.holders.AccountCashbackHolder;
import nl.alrevik.shopkorting.holders.AccountDataHolder;
import nl.alrevik.shopkorting.holders.CategoriesHolder;
import nl.alrevik.shopkorting.holders.LastNewsHolder;
import nl.alrevik.shopkorting.holders.ShopsHolder;

/**
 * This class holds all data while the app is open.
 */
public class DataHolder {

	/**
	 * The one instance, created lazily by getInstance.
	 */
	private static DataHolder data;
	
	private List<CategoriesHolder> lastNewsCategories;
	private List<CategoriesHolder> shopsCategories;
	
	private List<LastNewsHolder> lastNews;
	
	private List<ShopsHolder> shops;
	
	private AccountDataHolder accountData;
	/**
	 * A list of lists of cashback entries, set as a whole by its setter.
	 */
	private List<ArrayList<AccountCashbackHolder>> accountCashback;
	
	/**
	 * The first call creates the instance and every later call returns it; there is no reset.
	 */
	public static DataHolder getInstance() {
		if (data == null) {
			data = new DataHolder();
		}
		return data;
	}

	public void setLastNewsCategories(ArrayList<CategoriesHolder> lastNewsCategories) {
		this.lastNewsCategories = lastNewsCategories;
	}

	public List<CategoriesHolder> getLastNewsCategories() {
		return lastNewsCategories;
	}

	public void setShopsCategories(ArrayList<CategoriesHolder> shopsCategories) {
		this.shopsCategories = shopsCategories;
	}

	public List<CategoriesHolder> getShopsCategories() {
		return shopsCategories;
	}

	public void setLastNews(ArrayList<LastNewsHolder> lastNews) {
		this.lastNews = lastNews;
	}

	public List<LastNewsHolder> getLastNews() {
		return lastNews;
	}

	public void setShops(ArrayList<ShopsHolder> shops) {
		this.shops = shops;
	}

	public List<ShopsHolder> getShops() {
		return shops;
	}

	public void setAccountData(AccountDataHolder accountData) {
		this.accountData = accountData;
	}

	/**
	 * Null until setAccountData has been called; the login and account data tasks read its fields.
	 */
	public AccountDataHolder getAccountData() {
		return accountData;
	}

	public void setAccountCashback(ArrayList<ArrayList<AccountCashbackHolder>> accountCashback) {
		this.accountCashback = accountCashback;
	}

	public List<ArrayList<AccountCashbackHolder>> getAccountCashback() {
		return accountCashback;
	}

}
