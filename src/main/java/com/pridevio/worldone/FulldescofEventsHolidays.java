/*
 * Shows the title, dates, times and description of one event. onCreate takes event_id from the
 * intent extras and reads school_id from the first row of the local SchoolParent table. When
 * online and both ids are non-empty, it passes them with type "3" to EventsFragment.loadEntries
 * and fills six text views from the returned entries. Back and the Up button both start
 * Parent_EvAndHolActivity.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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

public class FulldescofEventsHolidays extends AppCompatActivity{
	
	String eventId;
	TextView titleView, startDateView, endDateView, descView, startTimeView, endTimeView;
	SQLiteDatabase database;
	private static String databaseName = "SchoolParent";
	private static String databasePath = "";
	ConnectionChecker connectivityChecker;
	String databaseFullPath = "";
	/**
	 * Declared static, so one list is shared by all instances of this activity.
	 */
	static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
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

		setContentView(R.layout.full_desc_evholidays);
		final ActionBar ab = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		ab.setBackgroundDrawable(colorDrawable);
		ab.setTitle("EVENTS");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.back_arrow);
		ab.setDisplayHomeAsUpEnabled(true);
		
		Bundle t = getIntent().getExtras();
		// eventId is assigned only when the "event_id" extra is present.
		if(t.getString("event_id")!= null)
			eventId = t.getString("event_id");

		titleView = (TextView) findViewById(R.id.title);
		startDateView = (TextView) findViewById(R.id.startdate);
		startTimeView = (TextView) findViewById(R.id.starttime);
		endDateView = (TextView) findViewById(R.id.enddate);
		endTimeView = (TextView) findViewById(R.id.endtime);
		descView = (TextView) findViewById(R.id.desc);
		
		// On success the cursor and database are closed right after the read; on failure the catch
		// closes whichever of them was opened.
		Cursor c = null;
		try{
			if (Build.VERSION.SDK_INT >= 17) {
				databasePath = this.getApplicationInfo().dataDir + "/databases/";
			} else {
				databasePath = this.getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}
			databaseFullPath = databasePath + databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(this.databaseFullPath, null);
			c = database.rawQuery("select school_id from SchoolParent", null);
			// Only the first row is read. An empty table makes getString throw, and schoolId then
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

		connectivityChecker = new ConnectionChecker(
				getApplicationContext());
		connected = connectivityChecker.isConnected();

		if (connected) {
			// The request is made only when both ids are non-empty, so a failed database read
			// makes the screen show nothing.
			if (schoolId.length() > 0 && eventId.length() > 0) {
				// The type argument here is "3"; the holiday detail screen passes "1" to the same
				// loader.
				EventsFragment.loadEntries(this, schoolId, null, "3", eventId, new EventsFragment.EntriesListener() {
					@Override
					public void onEntries(ArrayList<JSONObject> entries) throws Exception {
						// Each entry overwrites the same views, so the last entry returned is the
						// one that stays on screen.
						for (JSONObject entry : entries) {
							titleView.setText(entry.getString("title"));
							startDateView.setText(entry.getString("start"));
							// optString returns "" when start_time or end_time is missing. A
							// missing title, start, end or description makes getString throw out
							// of onEntries.
							startTimeView.setText(entry.optString("start_time"));
							endDateView.setText(entry.getString("end"));
							endTimeView.setText(entry.optString("end_time"));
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
