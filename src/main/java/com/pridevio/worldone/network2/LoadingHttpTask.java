/*
 * Follows the same POST-and-callback flow as HttpPostTask, but with 50-second timeouts and a modal
 * "Loading" dialog. onPreExecute makes the dialog non-cancelable before showing it. doInBackground
 * writes the JSON payload, reads a 200 response into one string and prints any exception.
 * onPostExecute passes the text to the listener on the UI thread and then dismisses the dialog. A
 * non-200 status or a failure gives the listener an empty string.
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

public class LoadingHttpTask extends AsyncTask<String,String,String> {
	ProgressDialog progressDialog = null;

	Context context;
	ResponseListener listener;
	JSONObject payload;

	String url="";

	String errorText="";
	String statusText="";

	public LoadingHttpTask(Context context, JSONObject payload ,String url,ResponseListener listener){
		this.context = context;
		this.payload = payload;
		this.url = url;
		this.listener = listener;
	}
	/**
	 * Arguments passed to execute are ignored; the URL and payload come from the constructor.
	 */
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
			urlConnection.setReadTimeout(50*1000);
			urlConnection.setConnectTimeout(50*1000);
			urlConnection.setDoOutput(true);

			OutputStreamWriter wr = new
					OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(payload.toString());
			wr.flush();
			// The writer is closed right after flushing, inside the try, so it is not among the
			// resources released in the finally block.
			wr.close();

			// getResponseCode waits for the server's reply. Only 200 leads to reading the body;
			// every other code leaves the result as an empty string.
			int HttpResult = urlConnection.getResponseCode();
			if(HttpResult == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line);
				}

				// Line breaks are dropped when the lines are joined.
				response = sb.toString();
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {

			try{

				if(reader!=null){
					reader.close();
				}
				if(urlConnection!=null){
					urlConnection.disconnect();
				}
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return response;
	}

	@Override
	protected void onPostExecute(String s) {

		listener.onResponse(s);
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override protected void onPreExecute() {
		if(progressDialog==null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}
	}
}
