/*
 * Posts a JSON payload like HttpPostTask but without a progress dialog, so the request runs with
 * no visible indicator. doInBackground uses 60-second timeouts, returns the body only for HTTP 200
 * and an empty string otherwise, and swallows every exception silently. onPostExecute calls the
 * listener on the UI thread and prints anything the listener throws instead of letting it escape.
 */
package com.pridevio.worldone.network2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pridevio.worldone.callback.ResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class QuietHttpTask extends AsyncTask<String,String,String> {
	ProgressDialog progressDialog = null;

	Context context;
	ResponseListener listener;
	JSONObject payload;

	String url="";

	String errorText="";
	String statusText="";

	public QuietHttpTask(Context context, JSONObject payload ,String url,ResponseListener listener){
		this.context = context;
		this.payload = payload;
		this.url = url;
		this.listener = listener;
	}
	@Override
	protected String doInBackground(String... params) {
		URL feedUrl = null;
		HttpURLConnection urlConnection = null;
		String response = "";


		BufferedReader reader = null;
		try {
			feedUrl = new URL(url);
			urlConnection = (HttpURLConnection) feedUrl.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setReadTimeout(60*1000);
			urlConnection.setConnectTimeout(60*1000);
			urlConnection.setDoOutput(true);
			OutputStreamWriter wr = new
					OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(payload.toString());
			wr.flush();
			wr.close();
			int HttpResult = urlConnection.getResponseCode();
			// A non-200 status skips reading, so the empty initial response is returned.
			if(HttpResult == HttpURLConnection.HTTP_OK){
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				response = sb.toString();
			}
		} catch (Exception e){
		} finally {
			// The reader and connection are released even when the request fails; the writer was
			// already closed inside the try.
			if(reader!=null){
				try{
					reader.close();
				}catch (Exception ignored){

				}
			}
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
		}
		return response;
	}

	/**
	 * Left empty: no dialog or other UI work happens before the request.
	 */
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String s) {
        // An exception thrown by the listener is caught and printed here, so it does not propagate
        // out of onPostExecute.
        try {
            listener.onResponse(s);
        }catch (Exception ex){
            ex.printStackTrace();
        }
	}


}
