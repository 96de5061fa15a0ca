package nl.alrevik.shopkorting.utils;

/**
 * General call back interface.
 */
public interface CallBack {
	public void callbackCall();
}
