/*
 * Sends one HTTP POST in one of two modes, chosen by whether functionName is empty. A JSONObject
 * request is posted as application/json to Global.URL through getJsondata, or to a given address
 * through getJsondataForUrl, which also parses the reply. A string request with a function name is
 * posted as text/xml SOAP to Global.STORE_URL with a SOAPAction header. Both modes add an
 * Authorization header built from the shared preferences. getHttpResponse returns the body only
 * for status 200 and an empty string otherwise.
 */
package com.sellanor.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellanor.global.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpCall
{
	
	/**
	 * Set only by the JSON constructor; the SOAP constructor leaves it null.
	 */
	private JSONObject jsonRequest;
	private String strRequest;
	/**
	 * Empty selects the JSON path in getJsondata and getHttpResponse; any other value selects
	 * SOAP.
	 */
	private String functionName;
	private int parameterLength;
	private final int RESPONSE_OK = 200;
	/**
	 * Timeouts in milliseconds: 5 s to open the connection and 10 s of waiting for data.
	 */
	private final int CONNECTION_TIMEOUT = 5000;
	private final int SO_TIMEOUT = 10000;
	private HttpClient httpClient;

	private HttpParams httpParameters;


	/**
	 * Last parsed response; getJsondataForUrl keeps the earlier value when a call returns an empty
	 * body.
	 */
	JSONObject json;
	private Context context;
	InputStreamReader reader = new InputStreamReader(new InputStream() {
	    @Override
	    public int read() throws IOException {
	        return 0;
	    }
	});

	/**
	 * For SOAP calls, functionName must be non-null and non-empty: an empty name switches to the
	 * JSON path, which reads jsonRequest, and this constructor never sets it.
	 */
	public HttpCall(String strRequest, Context con, String functionName,int parameterLength)
	{

		this.strRequest = strRequest;

		this.context = con;

		this.functionName = functionName;

		this.parameterLength = parameterLength;
	}
	/**
	 * The empty function name routes every later request through the JSON branch.
	 */
	public HttpCall(JSONObject json,Context con)
	{

		this.jsonRequest = json;

		this.context = con;

		functionName = "";
	}

	/**
	 * Needs the JSON constructor, because jsonRequest is logged before sending. An empty reply
	 * leaves json as it was (null on first use); a body that is not a JSON object throws
	 * JSONException.
	 */
	public JSONObject getJsondataForUrl(String url) throws Exception {
		Log.d("In getdata","In getdata");
		String strResponse;     

		Log.d("Before Response","PPOP");
		Log.d("Request",jsonRequest.toString());
		strResponse = getHttpResponse(url);

		Log.d("Before Response", strResponse);

		if(!strResponse.equalsIgnoreCase(""))
		json = new JSONObject( strResponse );

		return json;

	}		

	public String getJsondata() throws Exception {
		Log.d("In getdata","In getdata");
		String strResponse;     

		Log.d("Before Response","PPOP");

		// The raw body text is returned unparsed; an empty string means a non-200 status or a
		// swallowed network error.
		if( functionName.equalsIgnoreCase("") )
		{
			strResponse = getHttpResponse(Global.URL);
		}
		else
		{
			strResponse = getHttpResponse(Global.STORE_URL);
			Log.d("Request length", "" + strRequest.length());
		}
		Log.d("Before Response length", "" + strResponse.length());

		return strResponse;
	}		

	@SuppressLint("LongLogTag") private String getHttpResponse(String url) throws Exception{
		String result = "";
		StringBuffer sb = new StringBuffer();
		// A new client per call, so no connection or state is kept between requests.
		httpClient = new DefaultHttpClient();
		httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);	

		try {

			HttpPost httpPost;

			httpPost = new HttpPost( url );


			StringEntity postingString = null;
			if( functionName.equalsIgnoreCase("") )
			{
				Log.d("GOING TO THE MAIN MOS SERVER. JSON REQUEST.","function NAME EMPTY");
				httpPost.addHeader("content-type", "application/json");
				postingString = new StringEntity(jsonRequest.toString(), "UTF-8");
			}
			else
			{
				postingString = new StringEntity(strRequest.toString(),"UTF-8");

				postingString.setContentType("text/xml");
				httpPost.setHeader("Content-Type","text/xml;charset=utf-8");
				// SOAPAction is the namespace plus the method name, which SOAP 1.1 servers use to
				// select the operation.
				httpPost.setHeader("SOAPAction", Global.URL_SOAP+functionName);
				httpPost.setHeader("Accept-Charset", "utf-8");
				httpPost.setHeader("Accept", "text/xml,application/text+xml,application/soap+xml");
				Log.d("Connected URL", url+functionName);
			}
			// The token values are stored in the app's shared preferences file.
			SharedPreferences prefs = context.getSharedPreferences(
				  Global.SHARED_PREF_KEY, Context.MODE_PRIVATE); 

			// Read fresh from preferences on every call and sent in both modes as token_type, a
			// space, then access_token.
			String tokenType = prefs.getString("token_type", "");
			String accessToken = prefs.getString("access_token", "");

			httpPost.addHeader("Authorization", tokenType + " " + accessToken);

			httpPost.setEntity(postingString);		

			HttpResponse httpResponse = httpClient.execute(httpPost);			

			if(httpResponse.getStatusLine().getStatusCode() == RESPONSE_OK)
			{				

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

				String line = null;
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				result = sb.toString();
			}
			else
				result = "";

		} 

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception("Unsupported device...");
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Runs after the catches, except when the encoding case above rethrows.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
	/**
	 * Inner class, so each instance needs an enclosing HttpCall; both createSocket overloads take
	 * sockets from sslContext instead of the parent factory.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * This initializer runs before either constructor body, and its NoSuchAlgorithmException
		 * is why both constructors declare it; the second constructor replaces this context.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Trust managers built from the given keystore decide which server certificates this
			// context accepts.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		public MySSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
			super((KeyStore) null);
			sslContext = context;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}


	/**
	 * Builds a TLS context with the platform default key and trust managers, since init gets
	 * nulls. It registers that context for https on port 4430 in the given client's own scheme
	 * registry and returns a new client sharing that connection manager and its parameters. Any
	 * failure returns null.
	 */
	private HttpClient sslClient(HttpClient client) {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, 4430));
			return new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception ex) {
			return null;
		}
	}
}
