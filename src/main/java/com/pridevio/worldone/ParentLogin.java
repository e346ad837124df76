/*
 * Lets a parent sign in for a child at a chosen school and stores each student the server returns,
 * both in the SchoolParent SQLite table and in a JSON array under the "user_data" preference. On
 * create it makes sure the table exists and counts its rows, then either loads the school list
 * into a name-to-id map behind the autocomplete field or, with no connection, shows a dialog that
 * can only restart from SplashActivity. The login button checks the fields, rejects a reg id
 * already in "user_data", and otherwise calls loginAndSync. A successful sync writes every student
 * and then opens Changepassword.
 */
package com.pridevio.worldone;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

public class ParentLogin extends BaseActivity {

	AutoCompleteTextView schoolField;
	Button loginButton;
	EditText usernameField, passwordField;
	/**
	 * Filled in onCreate with the app's "databases" directory and joined with tableName to form
	 * dbPath.
	 */
	private static String databasesDir = "";
	/**
	 * Used both as the database file name and as the table name, so the file opened by name in
	 * onCreate and the one opened by dbPath are the same file.
	 */
	private static String tableName = "SchoolParent";
	String dbPath;
	SQLiteDatabase db;
	SQLiteDatabase schoolDb;
	String schoolName,schoolId,regId,password;
	Context context5;
	/**
	 * Keys are trimmed school names, values the school ids, filled by loadSchools; login looks up
	 * the trimmed text of schoolField, so text matching no loaded name gives a null schoolId.
	 */
	HashMap<String, String> schoolIdMap = new HashMap<String, String>();
	ArrayList<String> schoolNames = new ArrayList<String>();
	ImageView logoView;
	/**
	 * rowCount is the table's row count taken once in onCreate; loginAndSync uses it to choose
	 * between insert and update.
	 */
	int defaultThreshold = 15, rowCount;
	int retryCount = 0;
	SharedPreferences prefs;
	boolean loginInProgress = false;
	ConnectionChecker networkChecker;
	/**
	 * Sampled once in onCreate, and the login button reads this stored value rather than checking
	 * the connection again.
	 */
	Boolean internetAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		// Any failure here is only printed, which leaves rowCount at 0, so a later login inserts
		// rather than updates.
		try {
			db = this.openOrCreateDatabase(tableName, Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ tableName
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar"
					+ ",uemail varchar" + ",upwd varchar" + ",utype varchar" + ",class_type varchar" + ",class_id varchar" + ",mute varchar"
					+ ",ulogin varchar" + ",gcm_id varchar)");
			context5 = this;
			// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty
			// table.
			Cursor countCursor = db.rawQuery("select count(*) from " + tableName, null);
			countCursor.moveToFirst();
			rowCount = countCursor.getInt(0);
			countCursor.close();
			// This handle is only for setup; schoolDb below opens the same file by full path and
			// stays open for the login writes.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both branches resolve to the app's private data directory plus "/databases/"; dataDir is
		// read from ApplicationInfo on API 17 and later, otherwise it is derived from the parent
		// of the files directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			databasesDir = this.getApplicationInfo().dataDir + "/databases/";
		} else {
			databasesDir = this.getFilesDir().getParentFile().getPath() + "/databases/";
		}

		dbPath = databasesDir + tableName;

		// Stays open until loginAndSync closes it after a write or onDestroy closes it.
		schoolDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

		networkChecker = new ConnectionChecker(getApplicationContext());
		internetAvailable = networkChecker.isConnected();

		setContentView(R.layout.paren_newlogin1);
		prefs = getSharedPreferences("Users", MODE_PRIVATE);
		// From here on the toasts in loadSchools and the invalid-credentials toast use the
		// application context.
		context5 = this.getApplicationContext();
		usernameField = (EditText) this.findViewById(R.id.etparenUsername1);
		passwordField = (EditText) this.findViewById(R.id.etparenpwd1);
		schoolField = (AutoCompleteTextView) this.findViewById(R.id.mrng1);
		loginButton = (Button) this.findViewById(R.id.login_parensub1);
		logoView = (ImageView) this.findViewById(R.id.ivLogo);

		// when the keyboard's done action is pressed
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
				// Routes the keyboard's Done action through the login button so the same checks
				// run; returning true consumes the event, and other actions fall through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginButton.callOnClick();
					return true;
				}
				return false;
			}
		});

		if (internetAvailable) {
			// load schools names
			loadSchools();
		} else {
			// Not cancelable, so Retry is the only way out: it starts SplashActivity and finishes
			// this one.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Info");
			alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent startIntent = new Intent(ParentLogin.this, SplashActivity.class);
					startActivity(startIntent);
					ParentLogin.this.finish();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();
		}

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (internetAvailable) {
					// Lengths count raw characters, so whitespace-only input passes this check and
					// is trimmed to an empty string below.
					if (usernameField.length() <= 0 || passwordField.length() <= 0 || schoolField.length() <= 0) {
						Context context3 = getApplicationContext();
						int duration = Toast.LENGTH_LONG;
						Toast mytoast = Toast.makeText(context3, "fields should not be empty", duration);
						mytoast.show();
					} else {

						// get selected school name
						schoolName = schoolField.getText().toString().trim();
						// Matches only when the trimmed text equals a trimmed school name from the
						// server; a school picked from the list always matches.
						schoolId = schoolIdMap.get(schoolName);
						regId = usernameField.getText().toString().trim();
						password = passwordField.getText().toString().trim();
						// "empty" is the default used as a sentinel for no stored children, in
						// which case login runs without the duplicate check.
						if(prefs.getString("user_data", "empty").equals("empty")){
							loginAndSync();
						}else{
							try{
								// Collects every stored uemail in lower case and compares the
								// typed reg id in lower case, so stored "AB12" and typed "ab12"
								// count as the same student. A malformed array or an entry without
								// uemail lands in the catch and nothing is sent.
								JSONArray jsonArray=new JSONArray(prefs.getString("user_data", "empty"));
								ArrayList<String> list=new ArrayList<String>();
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject=jsonArray.getJSONObject(i);
									String u_email=jsonObject.getString("uemail").toLowerCase();
									list.add(u_email);
								}
								if(list.contains(regId.toLowerCase())){
									// already child added
									Toast.makeText(ParentLogin.this, "Student Already Added!", Toast.LENGTH_SHORT).show();
								}else{
									// not added yet
									loginAndSync();
								}
								
							}catch(JSONException je){
								je.printStackTrace();
							}
						}
					}

				} else {
					Context context4 = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					Toast mytoast = Toast.makeText(context4, "Please Check your internet connection", duration);
					mytoast.show();
				}
			}
		});

	}

	/**
	 * Posts an empty JSON object to the schools endpoint and handles the reply in the callback. On
	 * success the reply carries a status under the key named by R.string.resp, a "count" and a
	 * "schools" array of school_name and school_id.
	 */
	public void loadSchools() {
		try {
			JSONObject object = new JSONObject();
			String url = settings.getBaseUrl() + ApiEndpoints.schools;
			new HttpPostTask(this, object, url, new ResponseListener() {
				@Override
				public void onResponse(String result) {
					try {
						// With no body the map stays empty, so later lookups give a null schoolId.
						if (result == null || TextUtils.isEmpty(result)) {
							Toast mytoast = Toast.makeText(context5, "Please try again", Toast.LENGTH_SHORT);
							mytoast.show();
						} else {
							JSONObject object1 = new JSONObject(result);

							String status = object1.getString(getString(R.string.resp));
							if (status.equals("success")) {
								String count = object1.getString("count");
								// Count is compared as text, so any value other than "0" goes on
								// to read the array.
								if (!count.equals("0")) {
									try {
										JSONArray scl_data = object1.getJSONArray("schools");

										for (int i = 0; i < scl_data.length(); i++) {
											JSONObject jsonscl = scl_data.getJSONObject(i);
											String scl_name = jsonscl.getString("school_name");
											String scl_id = jsonscl.getString("school_id");
											// Only the map key is trimmed; the list keeps the name
											// as sent, and login trims the chosen text before the
											// lookup.
											schoolIdMap.put(scl_name.trim(), scl_id);

											// On the first load the list is empty, so index i
											// equals its size and each name is appended in
											// response order.
											schoolNames.add(i, scl_name);
											// A new adapter over the whole list so far is set on
											// each pass, so after the last school it covers every
											// name; threshold 1 shows suggestions after one typed
											// character.
											ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(ParentLogin.this.getApplicationContext(), R.layout.act, R.id.ac_textView1, schoolNames);
											schoolField.setAdapter(adapter3);
											schoolField.setThreshold(1);

										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								} else {
									Toast mytoast = Toast.makeText(context5, "Schools Not Available", Toast.LENGTH_SHORT);
									mytoast.show();
								}
							} else {
								// Any status other than success is shown to the user as received.
								Toast.makeText(ParentLogin.this, "" + status, Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts reg_id, school_id, password and the stored gcm_id, so it depends on the click handler
	 * having set regId, schoolId and password first. The response decides between an
	 * inactive-account dialog, an invalid-credentials toast, or storing each returned student.
	 */
	public void loginAndSync() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("reg_id", regId);
			jsonObject.put("school_id", schoolId);
			jsonObject.put("password", password);
			jsonObject.put("gcm_id", settings.getGcmId());
			String url = settings.getBaseUrl() + ApiEndpoints.parentLogin;
			new HttpPostTask(this, jsonObject, url, new ResponseListener() {
				@Override
				public void onResponse(String loginData) {
					try {
						// No students are stored and Changepassword is not opened.
						if (loginData == null || TextUtils.isEmpty(loginData)) {
							Toast mytoast = Toast.makeText(ParentLogin.this, "Unable to contact server." + "Please Try Again", Toast.LENGTH_LONG);
							mytoast.show();
						} else {
							Log.e("response", loginData);
							JSONObject loginobj = new JSONObject(loginData);
							String status = loginobj.getString(getString(R.string.resp));
							// Every branch below resets the flag to "0"; it returns to "1" only
							// after at least one student row is written, and only then does
							// Changepassword open.
							String syncFlag = "1";
							if (!status.equals("success")) {
								syncFlag = "0";
								// Only "failed" with a message gets feedback: "inactive" with a
								// contact field shows the dialog, any other message shows the
								// invalid-credentials toast. Other statuses, or inactive without a
								// contact, show nothing.
								if (status.equals("failed")) {
									if (loginobj.has("message")) {
										if (loginobj.getString("message").equals("inactive")) {
											if (loginobj.has("contact")) {
												final String contact = loginobj.getString("contact");
												AlertDialog.Builder aBuilder = new AlertDialog.Builder(ParentLogin.this);
												aBuilder.setTitle("Alert!!");
												aBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
												// getString turns a JSON null into the text "null",
												// so both that and an empty contact hide the Call
												// Now button.
												if (!(contact.equals("null") || contact.equals(""))) {
													aBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// ACTION_DIAL only opens the dialer with the number
															// filled in; the user still places the call.
															Intent callIntent = new Intent(Intent.ACTION_DIAL);
															callIntent.setData(Uri.parse("tel:" + contact));
															startActivity(callIntent);
														}
													});
												}
												aBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												aBuilder.show();
											}
										} else {
											Toast mytoast = Toast.makeText(context5, "Invalid Login Credentials", Toast.LENGTH_SHORT);
											mytoast.show();
										}
									}
								}
							} else {
								syncFlag = "0";
								try {
									// Each entry must hold first_name, school_id, class_id,
									// user_type, class_type, student_id and image; a missing key
									// throws into the catch below, and students already written
									// stay stored.
									JSONArray schoolArr = loginobj.getJSONArray("student_details");
									for (int j = 0; j < schoolArr.length(); j++) {
										JSONObject scl_obj = schoolArr.getJSONObject(j);
										String student_name = scl_obj.getString("first_name");
										String school_id = scl_obj.getString("school_id");
										String class_id = scl_obj.getString("class_id");
										String user_type = scl_obj.getString("user_type");
										String class_type = scl_obj.getString("class_type");
										String student_id = scl_obj.getString("student_id");
										ContentValues values = new ContentValues();
										values.put("school_id", school_id);
										// Credentials are read again from the fields with the same
										// trimming, so they equal regId and password as sent.
										values.put("uemail", usernameField.getText().toString().trim());
										values.put("upwd", passwordField.getText().toString().trim());
										values.put("utype", user_type);
										values.put("mute", "1");
										values.put("ulogin", "1");
										values.put("school_name", schoolField.getText().toString().trim());
										values.put("student_name", student_name);
										values.put("student_id", student_id);
										values.put("class_id", class_id);
										values.put("class_type", class_type);
										values.put("gcm_id", settings.getGcmId());
										// The previous pass closes the handle after its write, so
										// each later student reopens it by path.
										if (!schoolDb.isOpen()) schoolDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
										// rowCount is not refreshed after inserting. If the table
										// was empty at start, every student is inserted: two
										// students give two rows. Otherwise each overwrites row
										// id=1, so with two students that row ends up holding the
										// second one.
										if (rowCount == 0) {
											schoolDb.insert(tableName, null, values);
											schoolDb.close();
										} else {
											schoolDb.update(tableName, values, "id=1", null);
											schoolDb.close();
										}
										// once a student is stored the login counts as synced,
										// even if saving to the preferences below fails
										syncFlag = "1";
										// sharedpreference
										SharedPreferences.Editor editor = prefs.edit();

										// The first child creates a new array, later ones parse
										// the stored array and append. apply updates the in-memory
										// preferences at once, so a second student in the same
										// response already takes the append branch.
										if (prefs.getString("user_data", "empty").equals("empty")) {
											JSONArray jsonS = new JSONArray();
											JSONObject jbj1 = new JSONObject();
											jbj1.put("school_id", school_id);
											jbj1.put("uemail", usernameField.getText().toString().trim());
											jbj1.put("upwd", passwordField.getText().toString().trim());
											jbj1.put("utype", user_type);
											jbj1.put("mute", "1");
											jbj1.put("ulogin", "1");
											jbj1.put("school_name", schoolField.getText().toString().trim());
											jbj1.put("student_name", student_name);
											jbj1.put("student_id", student_id);
											jbj1.put("class_id", class_id);
											jbj1.put("class_type", class_type);
											jbj1.put("gcm_id", settings.getGcmId());
											// The profile path is the ImageUrl setting (or the
											// default) followed by school_id, "/" and the image
											// name; with base B, school 12 and image a.jpg it is
											// B12/a.jpg.
											jbj1.put("student_profile", settings.getByKey("ImageUrl", "https://parent-portal.example/uploads/schools/") + school_id + "/" + scl_obj.getString("image"));
											jsonS.put(jbj1);
											editor.putString("user_data", jsonS.toString());
											editor.apply();
										} else {
											JSONArray jsonS = new JSONArray(prefs.getString("user_data", "empty"));
											JSONObject jbj1 = new JSONObject();
											jbj1.put("school_id", school_id);
											jbj1.put("uemail", usernameField.getText().toString().trim());
											jbj1.put("upwd", passwordField.getText().toString().trim());
											jbj1.put("utype", user_type);
											jbj1.put("mute", "1");
											jbj1.put("ulogin", "1");
											jbj1.put("school_name", schoolField.getText().toString().trim());
											jbj1.put("student_name", student_name);
											jbj1.put("student_id", student_id);
											jbj1.put("class_id", class_id);
											jbj1.put("class_type", class_type);
											jbj1.put("gcm_id", settings.getGcmId());
											jbj1.put("student_profile", settings.getByKey("ImageUrl", "https://parent-portal.example/uploads/schools/") + school_id + "/" + scl_obj.getString("image"));
											jsonS.put(jbj1);
											editor.putString("user_data", jsonS.toString());
											editor.commit();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(ParentLogin.this, "Please try again", Toast.LENGTH_LONG).show();
								}

							}
							if (!syncFlag.equals("0")) {
								// Stored as the string "true", not as a boolean preference.
								prefs.edit().putString("isNormalLogin", "true").apply();
								Intent intent6 = new Intent(ParentLogin.this, Changepassword.class);
								startActivity(intent6);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// The handle is still open here when no successful login wrote to the table.
		if (schoolDb != null && schoolDb.isOpen()) schoolDb.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
