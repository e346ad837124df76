/*
 * Lets a signed-in user write a notification to the admin, to chosen teachers, or as a leave
 * application, and posts it to the server. onCreate reads the school id and sender id from the
 * local SchoolParent database, then wires a recipient spinner, a recipient text view that opens a
 * teacher-picking dialog, and a send button. Choosing Teachers or Leave application clears earlier
 * picks and calls loadTeachers, which fills teacherNames and teacherIds from the server. The
 * dialog fills selectedTeachers. On send, buildTeacherIds turns those picks into id tokens, which
 * join sendToList only while sendNotification builds its JSON request.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

public class ComposeNotf extends BaseActivity {
	
	
    EditText subjectInput, messageInput;
    Spinner recipientSpinner;
    TextView recipientView;
    Button sendButton;
    /**
     * Checked state of each teacher row in the dialog. It is allocated only in dialog mode "1" and
     * reused by mode "2", so picks survive reopening.
     */
    boolean[] selectionStates;
    ArrayList<String> selectedRecipients;
    /**
     * Recipient tokens sent as "sendto": "1-1" for the admin, plus the teacher id string, which is
     * added just for the duration of one send.
     */
    ArrayList<String> sendToList;
    Boolean isOnline = false;
	ConnectionChecker connectionChecker;
	/**
	 * Positions in this array are the cases in the spinner's switch: 1 is Admin, 2 is Teachers, 3
	 * is Leave application. Position 0 is only a prompt.
	 */
	private String[] recipientOptions = {"Select Recipient", "Admin", "Teachers", "Leave application" };
	ArrayList<String> teacherNames;
	/**
	 * True means the next click on the recipient view opens the dialog in mode "1" with fresh
	 * checkbox states. Choosing Teachers or Leave application in the spinner sets it back to true.
	 */
	Boolean singleSelect;
	HashMap<String, Integer> recipientCounts;
	/**
	 * Maps each teacher's "first last" name to the server's teacher_id. Because it is keyed by
	 * name, two teachers with the same full name leave only the last id.
	 */
	HashMap<String, String> teacherIds;
	ArrayList<String> selectedTeachers;
	String schoolId,senderId;

	private static String databaseDir="";
	private static String databaseName="SchoolParent";
	String databaseFile;

	SQLiteDatabase database;
	String recipientType;

	static {
		// Turns on AppCompat's support for vector drawables loaded from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}


	public ComposeNotf() {

		singleSelect = true;
		selectedRecipients = new ArrayList<String>();
		sendToList = new ArrayList<String>();
		teacherNames=new ArrayList<>();
		recipientCounts=new HashMap<>();
		teacherIds=new HashMap<>();
		selectedTeachers=new ArrayList<>();

	}

	/**
	 * Prefixes each picked teacher's id with "2-" and ends every entry with a comma. For example,
	 * ids 7 and 9 give "2-7,2-9,". With no picks it shows a toast and returns an empty string.
	 */
	private String buildTeacherIds() {
		StringBuilder joinTeacherIds=new StringBuilder();
		String[] selected=selectedTeachers.toArray(new String[0]);
		if(selected.length==0) {
			Toast.makeText(getApplicationContext(), "Please Select Teachers", Toast.LENGTH_SHORT).show();

		}
		for(int i=0;i<selected.length;i++)
		{
			joinTeacherIds.append("2-"+teacherIds.get(selected[i]));
			joinTeacherIds.append(",");
		}
		return joinTeacherIds.toString();

	}

	public void sendNotification()
	{
		try
		{
			// sendToList.toString() gives, for example, "[1-1, 2-7,2-9,]". Removing ", " and then
			// the brackets leaves "1-1,2-7,2-9,".
			Log.e("ListTO",sendToList.toString());
			String sendToparent;
			sendToparent = sendToList.toString().replaceAll(", ", ",");
			// strip the list brackets to get a comma-separated recipient list
			int i=sendToparent.indexOf("[");
			int j=sendToparent.lastIndexOf("]");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("school_id", schoolId);
			jsonObject.put("sender_id", senderId);
			jsonObject.put("sendto", sendToparent.substring(i+1,j));
			jsonObject.put("subject", subjectInput.getText().toString().trim());
			jsonObject.put("message_body", messageInput.getText().toString().trim());
			// The JSON object is built before this method returns, so the caller can remove the
			// temporary teacher token from sendToList right after the call.
			String apiUrl = settings.getBaseUrl()+ApiEndpoints.composeNotificationsParent;
			Log.e("url",apiUrl);
			Log.e("sending",jsonObject.toString());
			new HttpPostTask(ComposeNotf.this,jsonObject,apiUrl,new ResponseListener() {
				@Override
				public void onResponse(String responseData) {
					try {
						if (responseData != null && !TextUtils.isEmpty(responseData)) {
							String succes;
							try {
								JSONObject json_response = new JSONObject(responseData);
								// The status is read from the field whose key is the resp string
								// resource. If parsing fails, the handler shows a toast and stops.
								succes = json_response.getString(getString(R.string.resp));
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
								return;
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try {
								// Only the exact status "success" leaves for GridActivity. Any
								// other status is just shown to the user.
								if (succes.equals("success")) {
									Toast.makeText(ComposeNotf.this,succes,Toast.LENGTH_LONG).show();
									Intent intent = new Intent(ComposeNotf.this, GridActivity.class);
									startActivity(intent);
								} else {
									Toast.makeText(ComposeNotf.this,succes,Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(ComposeNotf.this, e.toString(), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();

		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notfcompose);

		ActionBar actionBar = getSupportActionBar();

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(ComposeNotf.this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("COMPOSE");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
        ColorDrawable colorDrawable1 = new ColorDrawable(Color.TRANSPARENT);
        actionBar.setIcon(colorDrawable1);
		actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);

		actionBar.setDisplayHomeAsUpEnabled(true);

        //views
        recipientSpinner = (Spinner) findViewById(R.id.spinnercomp);
        messageInput = (EditText) findViewById(R.id.etcompmes);
        recipientView=(TextView)findViewById(R.id.tvtocompforto);
        recipientView.setVisibility(View.GONE);
        subjectInput = (EditText) findViewById(R.id.tvtocompforsub);
        sendButton = (Button) findViewById(R.id.submitcomp);


		connectionChecker=new ConnectionChecker(this);
		isOnline=connectionChecker.isConnected();

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.act, R.id.ac_textView1, recipientOptions);
        recipientSpinner.setAdapter(spinnerAdapter);
		// Kept outside the try so the catch block can close the cursor if the read fails partway.
		Cursor c1 = null;
		try
		{
			int currentapiVersion = Build.VERSION.SDK_INT;

			// From API 17 on, the app's dataDir gives the data folder. Older versions use the
			// parent folder of getFilesDir. Both then add "/databases/".
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				databaseDir = (this.getApplicationInfo().dataDir)+"/databases/";
			} else {
				databaseDir = (this.getFilesDir().getParentFile().getPath())+"/databases/";
			}

			databaseFile=databaseDir+databaseName;
			database = SQLiteDatabase.openOrCreateDatabase(
					databaseFile, null);
			c1 = database
					.rawQuery("select school_id,student_id from SchoolParent", null);

			// Only the first row of SchoolParent is read, and its student_id is sent as sender_id.
			// If the read throws, the catch closes the cursor and database, and schoolId and
			// senderId stay null.
			c1.moveToFirst();
			schoolId = c1.getString(c1.getColumnIndex("school_id"));
			senderId = c1.getString(c1.getColumnIndex("student_id"));
			c1.close();

			database.close();

		}catch (Exception e){
			e.printStackTrace();
			if (c1 != null && !c1.isClosed()) {
				c1.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}

        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {

                // Connectivity is checked again on each selection, because the value read in
                // onCreate may be stale.
                isOnline=connectionChecker.isConnected();
                String sel = (String) recipientSpinner.getSelectedItem();
                if (sel.equals("Select Recipient")) {

                    return;
                }
				if(position==0)
				{

					return;
				}
				switch (position)
				{
					case 1:
							// Admin can be added only once, and it adds the token "1-1". The
							// recipient view stays hidden, though its text is set to the joined
							// picks.
							if (!selectedRecipients.contains(sel)) {
								recipientView.setVisibility(View.GONE);
								selectedRecipients.add(sel);
								subjectInput.setText("");
								subjectInput.setEnabled(true);
								sendToList.add("1-1");
								String adminToAdd=selectedRecipients.toString();
								int i=adminToAdd.indexOf("[");
								int j=adminToAdd.lastIndexOf("]");
								recipientView.setText(adminToAdd.substring(i+1,j));
							} else {
								Toast.makeText(ComposeNotf.this, "Recipient is already selected", Toast.LENGTH_LONG).show();
							}

						break;
					case 2:
							recipientView.setVisibility(View.VISIBLE);
							recipientType=String.valueOf(position);
							// Teachers resets every earlier pick and the dialog mode. sendToList
							// is cleared and the list reloaded only when online. Offline, the old
							// tokens stay and only a toast appears.
							teacherIds.clear();
							teacherNames.clear();
							selectedRecipients.clear();
							selectedTeachers.clear();
							singleSelect=true;
							subjectInput.setText("");
							subjectInput.setEnabled(true);
							if(isOnline)
							{
								recipientView.setVisibility(View.VISIBLE);
								recipientView.setText("");
								sendToList.clear();
								loadTeachers();

							}else
							{
								Toast.makeText(ComposeNotf.this, "Please Check your internet connection",Toast.LENGTH_LONG).show();
							}


						break;
					case 3:
						recipientType=String.valueOf(position);
						// A leave application fixes the subject and locks the field. The view
						// shows "Select Teacher", which the send button rejects until a teacher is
						// picked.
						subjectInput.setText("Leave application");
						subjectInput.setEnabled(false);
						teacherIds.clear();
						teacherNames.clear();
						recipientView.setVisibility(View.VISIBLE);
						recipientView.setText("Select Teacher");
						sendToList.clear();
						selectedRecipients.clear();
						selectedTeachers.clear();
						singleSelect=true;
						if(isOnline)
						{
							loadTeachers();
						}else
						{
							Toast.makeText(ComposeNotf.this, "Please Check your internet connection",Toast.LENGTH_LONG).show();
						}
						break;
				}


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        recipientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("isSingleClickClass",String.valueOf(singleSelect));
                // The first click after a reset opens mode "1", which allocates new checkbox
                // states sized to the current teacher list. Later clicks use mode "2", which keeps
                // those states. The returned list is the same selectedTeachers object, which the
                // dialog changes later as boxes are ticked.
                if (singleSelect.equals(false))
                {
					selectedTeachers = showTeacherDialog("2", "Select Teachers", recipientView, teacherNames,selectedTeachers);
                } else if (singleSelect.equals(true)) {
                    singleSelect = false;
					selectedTeachers = showTeacherDialog("1", "Select Teachers", recipientView, teacherNames,selectedTeachers);

                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                    // The recipient view's placeholder texts "Select Teacher" and "Add More
                    // Teachers" count as empty, so a send needs at least one picked name or the
                    // admin entry.
                    if (subjectInput.length() == 0 || messageInput.length() == 0 ||recipientView.length() == 0 || recipientView.getText().toString().equals("Select Teacher") || recipientView.getText().toString().equals("Add More Teachers")) {
                        Toast.makeText(ComposeNotf.this,"Fields Should not be empty",Toast.LENGTH_LONG).show();
                        return;
                    } else {
						isOnline=connectionChecker.isConnected();
						if (isOnline) {
							String teacherIdList = null;
							// The teacher token is added just for this request and removed
							// afterwards. Without the removal, each press would add another copy
							// of the teacher ids.
							if (selectedTeachers.size()!=0) {
								teacherIdList = buildTeacherIds();
								sendToList.add(teacherIdList);
							}
							sendNotification();
							if (teacherIdList != null) {
								sendToList.remove(teacherIdList);
							}
						} else {
							Toast.makeText(ComposeNotf.this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
						}
                    }

            }
        });

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {

			// The up arrow acts as back. The event still passes to the superclass.
			case android.R.id.home:
				onBackPressed();
				break;

		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Sends the school id and appends each returned teacher to teacherNames and teacherIds. It
	 * does not clear them, so callers clear both first to avoid duplicates. A "count" of "0" only
	 * shows a toast.
	 */
	public void loadTeachers() {

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("school_id", schoolId);
			String apiUrl = settings.getBaseUrl() + ApiEndpoints.teachers;
			Log.e("url", apiUrl);
			Log.e("sending", jsonObject.toString());
			new HttpPostTask(ComposeNotf.this, jsonObject, apiUrl, new ResponseListener() {
				@Override
				public void onResponse(String responseData) {
					try {
						if (responseData != null && !TextUtils.isEmpty(responseData)) {
							Log.e("response", responseData);
							try {
								JSONObject json_response = new JSONObject(responseData);
								String succes = json_response.getString(getString(R.string.resp));
								if (succes.equals("success")) {

									String countOfTeachers=json_response.getString("count");
									if (!countOfTeachers.equals("0")) {
										JSONArray teachersArray = json_response.getJSONArray("teachers");
										for (int i = 0; i < teachersArray.length(); i++) {
											JSONObject teachers = teachersArray.getJSONObject(i);
											// A name is "first_name last_name", for example "Ann
											// Lee". The same string is the dialog label, the
											// teacherIds key, and the text shown on the recipient
											// view.
											String teacher_name = teachers.getString("first_name") + " " + teachers.getString("last_name");
											String teacher_id = teachers.getString("teacher_id");
											teacherNames.add(teacher_name);
											teacherIds.put(teacher_name,teacher_id);

										}

									} else {

										Toast.makeText(ComposeNotf.this, "no data found", Toast.LENGTH_LONG).show();
									}


								} else {
									Toast.makeText(ComposeNotf.this, "" + succes, Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute();

		}catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * Shows a multi-choice dialog over listItems. Ticks and unticks change the selected list
	 * directly, and selected is returned unchanged right away. callType "1" and "2" differ only in
	 * whether selectionStates is reallocated, so mode "2" needs an earlier mode "1" call with the
	 * same teacher list.
	 */
	public ArrayList<String> showTeacherDialog(String callType, String titleText, final TextView target, final ArrayList<String> listItems, final ArrayList<String> selected) {

		final String[] names = listItems.toArray(new String[listItems.size()]);

		if (callType.equals("1")) {
			Log.e("callType","type1");
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Select Teachers");
			// A new array starts every box unticked. Rows stay in step with teacherNames because
			// the spinner clears the names before reloading.
			selectionStates = new boolean[names.length];
			dialogBuilder.setMultiChoiceItems(names, selectionStates,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							selectionStates[which] = isChecked;
							if (isChecked) {

									Log.e("selectedClasses",names[which]);
									selected.add(names[which]);

							} else {
									Log.e("RemovedClasses",names[which]);
									selected.remove(names[which]);

							}

						}
					});

			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recipientView.setText("Add More Teachers");
					dialog.dismiss();
					if (selected.size() > 0) {
						// For example, picks ["Ann Lee", "Raj Iyer"] show as "Ann Lee, Raj Iyer".
						// With none picked, the placeholder set above stays.
						target.setText(selected.toString().replace("[", "").replace("]", ""));
					} else {
						recipientView.setText("Add More Teachers");
					}
					target.setVisibility(View.VISIBLE);
				}
			});

			// Cancel only closes the dialog. Boxes ticked before cancelling are already in
			// selected and selectionStates.
			dialogBuilder.setNegativeButton("CANCEL", null);
			dialogBuilder.show();

		} else if (callType.equals("2")) {
			Log.e("callType","type2");
		AlertDialog.Builder  dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Select Teachers");

			// Passes the array from the last mode "1" call, so the dialog reopens with the earlier
			// ticks shown.
			dialogBuilder.setMultiChoiceItems(names, selectionStates,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							selectionStates[which] = isChecked;


							if (isChecked) {
									Log.e("selectedClasses",names[which]);
									selected.add(names[which]);


							} else {

									Log.e("RemovedClasses",names[which]);
									selected.remove(names[which]);
							}

						}
					});

			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					recipientView.setText("Add More Teachers");
					dialog.dismiss();
					if (selected.size() > 0) {
						target.setText(selected.toString().replace("[", "").replace("]", ""));
					} else {
						recipientView.setText("Add More Teachers");
					}
					target.setVisibility(View.VISIBLE);
				}
			});

			dialogBuilder.setNegativeButton("CANCEL", null);
			dialogBuilder.show();

		}
		return selected;
	}

}
