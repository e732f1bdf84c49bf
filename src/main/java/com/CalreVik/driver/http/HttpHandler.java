/*
 * Builds GET, POST, PUT and DELETE requests with OkHttp, passes each to the injected
 * HttpClientWrapper, and reads the reply as a string, JSON value or bitmap. Because the wrapper
 * throws on any status outside 200–299, no method here returns data from such a reply; the
 * exception propagates to the caller. Most methods copy the reply code into the static statusCode,
 * which all instances share and each call overwrites. The wrapper arrives through setter
 * injection, so no request can be made before setHttpClientWrapper has run.
 */
package com.CalreVik.driver.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

	private HttpClientWrapper httpClientWrapper;

	public static final String TAG = "HttpHandler";
	/**
	 * Media type of every JSON body built here; RequestBody.create encodes the content as UTF-8
	 * because of its charset.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * The assignments in this class only ever store codes from 200 to 299, because the wrapper
	 * throws before any other code reaches them.
	 */
	public static int statusCode = 0;

	/**
	 * Returns the device's language code when it is ar, ru, az or tr, and en otherwise; a
	 * German-locale device yields en.
	 */
	public static String getLanguage()
	{
		String language = Locale.getDefault().getLanguage();
		if(!(language.equals("ar") || language.equals("ru") || language.equals("az") || language.equals("tr")))
			language = "en";

		return language;
	}

	private String setLang(String jsonStr)
	{
		JSONObject json = null;

		try {
			json = new JSONObject(jsonStr);
			json.putOpt("language", getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(json != null)
			return json.toString();

		return jsonStr;
	}
	
    /**
     * Unlike the execute methods, returns the raw Response without reading it, so the caller must
     * consume or close its body; with null content the builder keeps its default GET.
     */
    public Response Post(String url, String content) throws IOException {

        Request.Builder builder = new Request.Builder()
                .url(url);

        if(content != null)
        {
            RequestBody body = RequestBody.create(JSON, content);
            builder.post(body);
        }

        Request request = builder.build();
        return httpClientWrapper.execute(request);
    }

	/**
	 * Issues a body-less DELETE and returns the reply text, which is empty for a 204 reply.
	 */
	public String executeDelete(String url) throws IOException
	{
		Request request = new Request.Builder()
				.url(url)
				.delete()
				.build();

		Response response = httpClientWrapper.execute(request);

		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);

		return response.body().string();
	}
	
	/**
	 * With null content no body is attached and the request goes out as a GET.
	 */
	public String executePost(String url, String content) throws IOException {

		Request.Builder builder = new Request.Builder()
				.url(url);

		if(content != null)
		{
			RequestBody body = RequestBody.create(JSON, content);
			builder.post(body);
		}

        Log.e(TAG, url + " -> " + content);
        Request request = builder.build();
		Response response = httpClientWrapper.execute(request);
		// Read once into result so it can be both logged and returned; an OkHttp body can be
		// consumed only once.
		String result = response.body().string();
		Log.d(TAG,"response: "+result);
		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);
		return result;
	}

	/**
	 * Same request as executePost, but returns the body text paired with the reply code, e.g.
	 * ("{}", 200).
	 */
	public Pair<String, Integer> executePostExtended(String url, String content) throws IOException {

		Request.Builder builder = new Request.Builder()
				.url(url);

		if(content != null)
		{
			RequestBody body = RequestBody.create(JSON, content);
			builder.post(body);
		}

		Log.e(TAG, url + " -> " + content);
		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);
		String result = response.body().string();
		Log.d(TAG,"response: "+result);
		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);
		return Pair.create(result, responseCode);
	}

	public String executePostWithSSOToken(String url, String content, String sso_token) throws IOException {

		Request.Builder builder = new Request.Builder()
				.url(url);

		if(content != null)
		{
			RequestBody body = RequestBody.create(JSON, content);
			builder.post(body);
		}

		Log.e(TAG, url + " -> " + content);
		// The token is sent verbatim as the Authorization value, with no scheme prefix added.
		builder.header("Authorization", sso_token);
		builder.header("Content-Type", "application/json");
		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);
		String result = response.body().string();
		Log.d(TAG,"response: "+result);
		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;
		Log.d(TAG, "Status code: " + statusCode);
		return result;
	}
	
	public String executePut(String url, String content) throws IOException {

		Request.Builder builder = new Request.Builder()
				.url(url);

		if(content != null)
		{
			RequestBody body = RequestBody.create(JSON, content);
			Log.d(TAG,"body=="+ new Gson().toJson(body.toString()));

			builder.put(body);
		}

		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);

		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);

		return response.body().string();
	}

	/**
	 * Sends a multipart form PUT with one part named image: the part's filename is the last path
	 * segment of image, e.g. /sdcard/a/p.jpg gives p.jpg, while the uploaded bytes come from the
	 * file at filePath.
	 */
	public String executePutImage(String url, File image, String filePath, String sso_token) throws IOException {

		Request.Builder builder = new Request.Builder();
		String path = image.getAbsolutePath();
		String name = path.substring(path.lastIndexOf("/") + 1);
		MediaType mediaType = MediaType.parse("image/*");

		RequestBody requestBody = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("image", name,
						RequestBody.create(mediaType, new File(filePath)))
				.build();

		builder.url(url).put(requestBody);

		builder.header("Authorization", sso_token);
		builder.header("Content-Type", "image/*");

		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);

		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);

		return response.body().string();
	}

	public String executePutWithSSOToken(String url, String content, String sso_token) throws IOException {

		Request.Builder builder = new Request.Builder()
				.url(url);

		if(content != null)
		{
			RequestBody body = RequestBody.create(JSON, content);
			builder.put(body);
		}

		builder.header("Authorization", sso_token);
		builder.header("Content-Type", "application/json");

		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);

		//Read response headers, get status code
		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);

		// the body can only be read once
		String result = response.body().string();
		Log.d(TAG,"response: "+result);

		return result;
	}

	/**
	 * Decodes the reply stream into a Bitmap; decodeStream returns null when the bytes are not a
	 * decodable image, and the finally block closes the stream even if decoding throws.
	 */
	public Bitmap getImage(String urlStr) throws IOException {
		Bitmap bmp = null;
		InputStream is = null;

		Request request = new Request.Builder()
				.url(urlStr)
				.get()
				.build();

		Response response = httpClientWrapper.execute(request);
		is = response.body().byteStream();
		try {
			bmp = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}

		return bmp;
	}

	/**
	 * A reply that is a JSON object rather than an array throws JSONException here; the request
	 * goes through the language-appending GET below.
	 */
	public JSONArray getJSONArrayFromWebservice(String urlStr) throws JSONException, IOException {

		String jsonString = getStringEntityFromWebservice(urlStr);

		JSONArray jsonArray = new JSONArray(jsonString);

		return jsonArray;
	}

	public JSONArray getJSONArrayWithSSOTokenFromWebservice(String urlStr, String sso_token) throws JSONException, IOException {

		String jsonString = getStringEntityWithSSOTokenFromWebservice(urlStr, sso_token);

		JSONArray jsonArray = new JSONArray(jsonString);

		return jsonArray;
	}

	public JSONObject getJSONFromWebservice(String urlStr) throws JSONException, IOException {

		String jsonString = getStringEntityFromWebservice(urlStr);

		JSONObject json = new JSONObject(jsonString);

		return json;
	}

	/**
	 * Unlike getJSONFromWebservice, this sends sso_token as Authorization and appends the language
	 * even to profile URLs.
	 */
	public JSONObject getJSONObjectFromWebservice(String urlStr, String sso_token) throws JSONException, IOException {

		String jsonString = getStringEntityWithSSOTokenFromWebservice(urlStr, sso_token);

		JSONObject json = new JSONObject(jsonString);

		return json;
	}
	
	public String  getStringEntityFromWebservice(String urlStr) throws IOException {

		if(urlStr == null)
			return null;

		if(!urlStr.contains("profile") && !urlStr.contains("language"))
		{
			if(!urlStr.contains("?"))
				urlStr += "?language=" + getLanguage();
			else
				urlStr += "&language=" + getLanguage();
		}

		Request.Builder builder = new Request.Builder()
				.url(urlStr)
				.get();

		Log.d(TAG,"url: "+urlStr);

		// FORCE_NETWORK makes these requests skip any cached reply and always go to the server.
		if(urlStr.contains("recent_locations") || urlStr.contains("favourites"))
			builder.cacheControl(CacheControl.FORCE_NETWORK);

		builder.header("Content-Type", "application/json");

		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);

		int responseCode = response.code();
		statusCode = responseCode;

		Log.d(TAG, "Status code: " + statusCode);

		String result = response.body().string();
        Log.d(TAG,"response: "+result);

		return result;
	}

	public String  getStringEntityWithSSOTokenFromWebservice(String urlStr, String sso_token) throws IOException {

		Log.d(TAG,"url: "+urlStr);

		if(urlStr == null)
			return null;

		// Only a URL already containing language is left unchanged; profile URLs get the parameter
		// here too.
		if(!urlStr.contains("language"))
		{
			if(!urlStr.contains("?"))
				urlStr += "?language=" + getLanguage();
			else
				urlStr += "&language=" + getLanguage();
		}

		Request.Builder builder = new Request.Builder()
				.url(urlStr)
				.get();

		if(urlStr.contains("recent_locations") || urlStr.contains("favourites"))
			builder.cacheControl(CacheControl.FORCE_NETWORK);

		builder.header("Content-Type", "application/json");
		builder.header("Authorization", sso_token);

		Request request = builder.build();
		Response response = httpClientWrapper.execute(request);

		int responseCode = response.code();
		statusCode = responseCode;

		String result = response.body().string();
        Log.d(TAG,"response: "+result);

		return result;
	}

	/**
	 * Guice calls this after construction, so httpClientWrapper stays null until then and a
	 * request made earlier would throw NullPointerException.
	 */
	@Inject
	public void setHttpClientWrapper(HttpClientWrapper httpClientWrapper) {
		this.httpClientWrapper = httpClientWrapper;
	}
}
