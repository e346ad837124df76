/*
 * Shows the title, dates and description of one holiday. onCreate takes holiday_id from the intent
 * extras and reads school_id from the first row of the local SchoolParent table. When online and
 * both ids are non-empty, it asks EventsFragment.loadEntries for the entry and writes the returned
 * fields into four text views. Back and the Up button both start Parent_EvAndHolActivity.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public class Full_desc_holidays extends AppCompatActivity {

	String holidayId;
	TextView titleView, startDateView, endDateView, descView;
	SQLiteDatabase database;
	private static String databaseName = "SchoolParent";
	private static String dataDirPath = "";
	String databasePath = "";
	ConnectionChecker connectivityChecker;
	Boolean connected = false;
	String schoolId = "", remarks = "";

	/**
	 * super is not called, so this screen is not finished here; a new Parent_EvAndHolActivity is
	 * started on top of it.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Parent_EvAndHolActivity.class));
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.full_desc_holidays);
		final ActionBar ab = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle("HOLIDAYS");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.back_arrow);
		ab.setDisplayHomeAsUpEnabled(true);
		Bundle t = getIntent().getExtras();
		// holidayId is assigned only when the "holiday_id" extra is present.
		if (t.getString("holiday_id") != null)
			holidayId = t.getString("holiday_id");

		// On success the cursor and database are closed right after the read; on failure the catch
		// closes whichever of them was opened.
		Cursor c = null;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				dataDirPath = this.getApplicationInfo().dataDir + "/databases/";
			} else {
				dataDirPath = this.getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}

			databasePath = dataDirPath + databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(this.databasePath,
					null);
			c = database.rawQuery(
					"select school_id from SchoolParent", null);
			// Only the first row is used. An empty table makes getString throw, and schoolId then
			// stays "".
			c.moveToFirst();
			schoolId = c.getString(c.getColumnIndex("school_id"));
			c.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null) c.close();
			if (database != null && database.isOpen()) database.close();
		}
		titleView = (TextView) findViewById(R.id.title);
		startDateView = (TextView) findViewById(R.id.startdate);
		endDateView = (TextView) findViewById(R.id.enddate);
		descView = (TextView) findViewById(R.id.desc);
		ab.setDisplayUseLogoEnabled(true);

		connectivityChecker = new ConnectionChecker(
				getApplicationContext());
		connected = connectivityChecker.isConnected();

		if (connected) {
			// The request is made only when both ids are non-empty, so a failed database read
			// makes the screen show nothing.
			if (schoolId.length() > 0 && holidayId.length() > 0) {
				// The type argument here is "1"; the events detail screen passes "3" to the same
				// loader.
				EventsFragment.loadEntries(this, schoolId, null, "1", holidayId, new EventsFragment.EntriesListener() {
					@Override
					public void onEntries(ArrayList<JSONObject> entries) throws Exception {
						// Each entry overwrites the same views, so when several entries come back
						// the last one is what stays on screen.
						for (JSONObject entry : entries) {
							titleView.setText(entry.getString("title"));
							startDateView.setText(entry.getString("start"));
							endDateView.setText(entry.getString("end"));
							descView.setText(entry.getString("description"));
						}
					}
				});
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your internet connection", 1).show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up goes through the overridden onBackPressed, which starts Parent_EvAndHolActivity.
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
