/*
 * Shows the student's mark graph as a web page. onCreate reads the school, class type and login
 * fields from the first row of the local SchoolParent table. It then picks one of three graph
 * pages by class_type and builds a query string with the encoded values. The page loads in a
 * WebView with JavaScript and zoom enabled, and a load error replaces it with a short text
 * message.
 */
package com.pridevio.worldone;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class GraphView extends BaseActivity {
	
	WebView webView;
	SQLiteDatabase database;
	private static String databaseName = "SchoolParent";
	private static String databasePath = "";
	String databaseFullPath;
	/**
	 * All values start as "", so a failed database read leaves reportUrl empty and no page loads.
	 */
	String schoolId = "",classId = "",classType = "",regId = "",password = "",
			schoolName = "",reportUrl = "";
	Boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar ab = getSupportActionBar();
		ColorDrawable colorDrawable
				= new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle("GRAPH");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		ab.setDisplayHomeAsUpEnabled(true);

		Cursor c = null;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				databasePath = this.getApplicationInfo().dataDir + "/databases/";
			} else {
				databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
			}
			databaseFullPath = databasePath + databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(this.databaseFullPath,
					null);
			c = database.rawQuery(
					"select school_name,school_id,class_id,class_type,"
							+ "uemail,upwd from SchoolParent", null);
			// Only the first row is read. An empty table makes getString throw, and the catch
			// leaves the fields at "".
			c.moveToFirst();
			schoolName = c.getString(c.getColumnIndex("school_name"));
			schoolId = c.getString(c.getColumnIndex("school_id"));
			classId = c.getString(c.getColumnIndex("class_id"));
			classType = c.getString(c.getColumnIndex("class_type"));
			// reg_id is taken from the uemail column.
			regId = c.getString(c.getColumnIndex("uemail"));
			password = c.getString(c.getColumnIndex("upwd"));
			c.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		// Class type "1" selects the cbse graph, "2" the others graph and "3" the state graph.
		// Each value is percent-encoded by Uri.encode. For example, class_type "2" gives base +
		// "get-others-graph.php?school_id=…&reg_id=…&password=…". Any other value leaves reportUrl
		// as "".
		if(classType.length() > 0) {
			if (classType.equals("1")) {
				reportUrl = settings.getBaseUrl() + "get-cbse-graph.php?"
						+"school_id=" + Uri.encode(schoolId) + "&reg_id=" + Uri.encode(regId)
						+ "&password=" + Uri.encode(password);
			} else if (classType.equals("2")) {
				reportUrl = settings.getBaseUrl() + "get-others-graph.php?"
						+"school_id=" + Uri.encode(schoolId) + "&reg_id=" + Uri.encode(regId)
						+ "&password=" + Uri.encode(password);
			}else if (classType.equals("3")) {
				reportUrl = settings.getBaseUrl() + "get-state-graph.php?"
						+"school_id=" + Uri.encode(schoolId) + "&reg_id=" + Uri.encode(regId)
						+ "&password=" + Uri.encode(password);
			}
		}
		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.parent_webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the WebView shows this message as HTML in place of the failed
				// page.
				webView.loadData("Please check Your internet & restart app.", "text/html", "UTF-8");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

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
		});
		// Nothing is loaded when class_type matched none of the three values.
		if (reportUrl.length() > 0) {
			webView.loadUrl(reportUrl);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// The Up button uses the default back handling, which closes this screen.
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
