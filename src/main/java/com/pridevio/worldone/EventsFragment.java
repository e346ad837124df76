/*
 * Shows the school's calendar events as a list of titles and opens a detail screen for the tapped
 * one. onCreateView reads the school and class ids from the first row of the local SchoolParent
 * SQLite table. If the device is online and both ids are non-empty, it calls loadEntries, which
 * posts the ids to the calendar endpoint and filters the reply by type. The listener fills
 * parallel lists in step, so a list position indexes the same event in each. HolidaysFragment
 * reuses loadEntries with type "1".
 */
package com.pridevio.worldone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends Fragment
{
    String schoolId="",classId="";
    ListView listView;

    /**
     * titles, dates and bitmaps are static, so every instance of this fragment shares them; the
     * lists below belong to one instance.
     */
    static ArrayList<String> titles = new ArrayList<>();

    static ArrayList<String> dates = new ArrayList<>();

    private static String dbName = "SchoolParent";
    private static String dbPath = "";
    String dbFilePath;
    SQLiteDatabase database;

    ConnectionChecker connectionChecker;
    Boolean connected = false;

    /**
     * Parallel to titles: index i in each list belongs to the same calendar entry, because
     * onEntries fills them all in one loop.
     */
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> venues = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> eventIds = new ArrayList<>();

    static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /** What the events and holidays pages do with the calendar entries that they load. */
    interface EntriesListener
    {
        /**
         * Exceptions thrown here, such as from getString on a missing key, are caught and printed
         * in loadEntries, and the list's adapter is then not replaced.
         */
        void onEntries(ArrayList<JSONObject> entries) throws Exception;
    }

    /**
     * Loads the calendar of the school, and of the class unless classId is null, and hands on its entries of one type
     * ("3" events, "1" holidays), only the one with that id where an id is given.
     */
    static void loadEntries(Context context, String schoolId, String classId, final String type, final String id, final EntriesListener listener)
    {
        try
        {
            // JSONObject.put with a null value removes the key, so a null classId sends a request
            // carrying only school_id.
            JSONObject object = new JSONObject().put("school_id", schoolId).put("class_id", classId);
            // onResponse gets the raw reply body, which must be a JSON object holding a
            // calendarEvents array; otherwise the catch prints the error and the listener is not
            // called.
            new HttpPostTask(context, object, new LocalPreferences(context).getBaseUrl() + "get-calendar-notifications.php", new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray entries = new JSONObject(response).getJSONArray("calendarEvents");
                        ArrayList<JSONObject> found = new ArrayList<>();
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = entries.getJSONObject(i);
                            // Example: with type "3" and id null, every type "3" entry is kept;
                            // with id "12", only the type "3" entry whose id is "12" passes. Both
                            // fields are read with getString, so an entry missing either one
                            // aborts the whole response.
                            if (entry.getString("type").equals(type) && (id == null || entry.getString("id").equals(id))) found.add(entry);
                        }
                        listener.onEntries(found);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.evholist,container,false);
        Cursor c = null;

        try
        {
            // Builds the databases directory under the app's data directory. API 17 and above read
            // it from ApplicationInfo; older versions take the parent of the files directory.
            if(Build.VERSION.SDK_INT >= 17)
            {
                dbPath = getActivity().getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                dbPath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbFilePath = dbPath + dbName;

            // Only the first row is read. If the table is empty or missing, the exception leaves
            // schoolId and classId at their empty defaults, and nothing is loaded below.
            database = database.openOrCreateDatabase(dbFilePath, null);
            c = database.rawQuery("select school_name,school_id,class_id from SchoolParent",null);
            c.moveToFirst();
            String schoolName = c.getString(c.getColumnIndex("school_name"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
            classId = c.getString(c.getColumnIndex("class_id"));
            c.close();
            database.close();

        } catch (Exception e)
        {
            e.printStackTrace();
            // The cursor and database are closed here only on failure; the success path closes
            // them inside the try.
            if (c != null) c.close();
            if (database != null && database.isOpen()) database.close();
        }

        listView = view.findViewById(R.id.evhlist);

        connectionChecker = new ConnectionChecker(getActivity());
        this.connected = connectionChecker.isConnected();
        if (this.connected)
        {
            // If either id is empty, the list gets no adapter and only the click listener is set.
            if (this.schoolId.length() > 0 && this.classId.length() > 0)
            {
                loadEntries(getActivity(), schoolId, classId, "3", null, new EntriesListener() {
                    @Override
                    public void onEntries(ArrayList<JSONObject> entries) throws Exception {
                        // The lists are cleared before refilling, so a repeated load does not
                        // append duplicates. titles also backs the adapter set below.
                        titles.clear();
                        dates.clear();
                        descriptions.clear();
                        venues.clear();
                        times.clear();
                        eventIds.clear();
                        for (JSONObject entry : entries) {
                            titles.add(entry.getString("title"));
                            dates.add(entry.getString("start"));
                            descriptions.add(entry.getString("description"));
                            // venue and start_time are optional and become empty strings when
                            // absent; title, start, description and id must be present.
                            venues.add(entry.optString("venue"));
                            times.add(entry.optString("start_time"));
                            eventIds.add(entry.getString("id"));
                        }
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
                    }
                });
            }
        }else {
            Toast.makeText(getActivity(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }

        // Position i maps to eventIds.get(i) because the adapter is built from titles, which is
        // filled in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent gintent = new Intent(getActivity(),FulldescofEventsHolidays.class);
                gintent.putExtra("event_id",eventIds.get(i));
                startActivity(gintent);
            }
        });

        return view;
    }
}
