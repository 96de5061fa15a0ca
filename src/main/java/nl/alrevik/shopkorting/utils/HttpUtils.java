package nl.alrevik.shopkorting.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class contains all methods to make new connections with a webserver and check
 * if the app is connected to a Wi-fi or mobile data network.
 */
public class HttpUtils {
	
	public static boolean checkInternetStatus(Context c) {
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * Does an HTTP GET request with the provided url String.
	 * 
	 * @param urlStr String containing the URL
	 * @return The HTTP response
	 * @throws IOException IO Exception, also when the server answers with an error status
	 */
	public static byte[] get(String urlStr) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(urlStr);
		try {
			HttpResponse response = httpClient.execute(httpget);
			if (response.getStatusLine().getStatusCode() >= 400) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			return readDataStream(response.getEntity().getContent());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static String getString(String url) throws IOException {
		return new String(get(url), "UTF-8");
	}

	/**
	 * Does a POST request ("Content-Type" is set to "application/x-www-form-urlencoded") with the
	 * parameters from the params HashMap, where the first String functions as the key and the second String as the value.
	 * 
	 * @param url String containing the URL
	 * @param params A HashMap containing the parameters
	 * @return The HTTP response
	 * @throws ClientProtocolException Client Protocol Exception
	 * @throws IOException IO Exception, also when the server answers with an error status
	 */
	public static String post(String url, HashMap<String,String> params) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		for (String paramName : params.keySet()) {
			nameValuePairs.add(new BasicNameValuePair(paramName, params.get(paramName)));
		}
		
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
		try {
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() >= 400) {
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			return new String(readDataStream(response.getEntity().getContent()), "UTF-8");	
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Helper method which reads a data stream and outputs the bytes in the format
	 * of a byte array.
	 * 
	 * @param in InputStream to read
	 * @return Byte array with bytes
	 * @throws IOException IO Exception
	 */
	private static byte[] readDataStream(InputStream in) throws IOException {
		ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count = 0;
        try {
            do {
                count = in.read(buffer);
                if (count > 0) {
                	responseBytes.write(buffer, 0, count);
                }
            } while(count > 0);
        } finally {
            in.close();
        }
        return responseBytes.toByteArray();
	}

}
