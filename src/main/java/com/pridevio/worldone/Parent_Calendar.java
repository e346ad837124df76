/*
 * Shows the school calendar in a WebView for the parent stored first in the SchoolParent table.
 * onCreate reads school id, class and credentials from the first row, builds a
 * calendar-android.php URL with URL-encoded school_id, reg_id and password, and loads it only when
 * the school id, email and password are all non-empty. Load errors replace the page with a plain
 * text message. Back and the up arrow both start GridActivity.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class Parent_Calendar extends BaseActivity {

	WebView calendarView;
	private static String databasesDir = "";
	SQLiteDatabase calendarDb;
	/**
	 * Same database file and table that ParentLogin writes, opened by full path.
	 */
	private static String tableName = "SchoolParent";
	String dbPath;
	String schoolId = "", classId = "", classType = "", userEmail = "",
			userPassword = "", calendarUrl = "";
	Boolean isLoaded = false;

	@Override
	public void onBackPressed() {
		// Starts GridActivity without finishing this activity.
		Intent intent = new Intent(Parent_Calendar.this, GridActivity.class);
		startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar1 = getSupportActionBar();
		actionBar1.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
		actionBar1.setTitle("CALENDAR");
		actionBar1.setDisplayShowHomeEnabled(true);
		actionBar1.setDisplayShowTitleEnabled(true);
		actionBar1.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar1.setDisplayUseLogoEnabled(true);
		actionBar1.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		actionBar1.setDisplayHomeAsUpEnabled(true);
		Cursor uidCursor = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				databasesDir = this.getApplicationInfo().dataDir
						+ "/databases/";
			} else {
				databasesDir = this.getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}

			dbPath = databasesDir + tableName;
			calendarDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			uidCursor = calendarDb
					.rawQuery(
							"select school_name,school_id,class_id,class_type,uemail,upwd from "
									+ tableName, null);
			// On an empty table moveToFirst returns false and the next getString throws; the catch
			// leaves the fields as empty strings, so no URL is built and the WebView stays blank.
			uidCursor.moveToFirst();
			// school_name is read but not used here
			uidCursor.getString(uidCursor
					.getColumnIndex("school_name"));
			schoolId = uidCursor.getString(uidCursor
					.getColumnIndex("school_id"));
			classId = uidCursor.getString(uidCursor.getColumnIndex("class_id"));
			classType = uidCursor.getString(uidCursor
					.getColumnIndex("class_type"));
			userEmail = uidCursor.getString(uidCursor.getColumnIndex("uemail"));
			userPassword = uidCursor.getString(uidCursor.getColumnIndex("upwd"));
			uidCursor.close();
			calendarDb.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the cursor and database on the failure path, since the normal closes above
			// are skipped.
			if (uidCursor != null) uidCursor.close();
			if (calendarDb != null && calendarDb.isOpen()) calendarDb.close();
		}
		if (schoolId.length() > 0 && userEmail.length() > 0
				&& userPassword.length() > 0) {

			// Uri.encode escapes each value, so a password like "a b&c" becomes "a%20b%26c" and
			// cannot break the query string.
			calendarUrl = settings.getBaseUrl()
					+ "calendar-android.php?school_id=" + Uri.encode(schoolId) + "&reg_id="
					+ Uri.encode(userEmail) + "&password=" + Uri.encode(userPassword);

		}

		setContentView(R.layout.web);

		calendarView = (WebView) findViewById(R.id.parent_webView1);
		WebSettings webSettings = calendarView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		calendarView.setWebViewClient(new WebViewClient() {

			ProgressDialog progressDialog;

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			// Replaces whatever failed with an inline text page, so the user sees a message
			// instead of the WebView's error page.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// show an offline message instead of the error page
				calendarView
				.loadData(
						"You may not connected to internet or Your internet connection may be down? Please restart your app.",
						"text/html", "UTF-8");
			}
		});
		if (calendarUrl.length() > 0) {
			calendarView.loadUrl(calendarUrl);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// There is no break or return, so after onBackPressed the call still falls through to the
		// superclass result.
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
