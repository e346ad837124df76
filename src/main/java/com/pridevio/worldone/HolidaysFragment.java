/*
 * Shows the school's holidays as a list of titles and opens Full_desc_holidays for the tapped one.
 * It follows the same path as EventsFragment. The school and class ids come from the first row of
 * the local SchoolParent table. When online with both ids non-empty, it calls
 * EventsFragment.loadEntries with type "1". The listener fills titles, descriptions, dates and
 * holidayIds in step, so a list position indexes the same holiday in each.
 */
package com.pridevio.worldone;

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

import java.util.ArrayList;

import org.json.JSONObject;

public class HolidaysFragment extends Fragment
{
    String schoolId="",classId="";
    ListView listView;

    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    private static String dbName = "SchoolParent";
    private static String dbPath = "";
    String dbFilePath;
    SQLiteDatabase database;

    ConnectionChecker connectionChecker;
    Boolean connected = false;

    ArrayList<String> images = new ArrayList<>();
    ArrayList<String> holidayIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.evholist,container,false);
        Cursor c = null;
        try
        {
            // Builds the databases directory under the app's data directory, from ApplicationInfo
            // on API 17 and above or from the parent of the files directory before that.
            if(Build.VERSION.SDK_INT >= 17)
            {
                dbPath = getActivity().getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                dbPath = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbFilePath = dbPath + dbName;

            // Any failure here, such as an empty or missing table, leaves both ids empty, which
            // skips the load below.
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
            if (c != null) c.close();
            if (database != null && database.isOpen()) database.close();
        }

        listView = view.findViewById(R.id.evhlist);

        connectionChecker = new ConnectionChecker(getActivity());
        this.connected = connectionChecker.isConnected();
        if (this.connected)
        {
            // If either id is empty, the list has no adapter, so the tap listener has nothing to
            // open.
            if (this.schoolId.length() > 0 && this.classId.length() > 0)
            {
                EventsFragment.loadEntries(getActivity(), schoolId, classId, "1", null, new EventsFragment.EntriesListener() {
                    @Override
                    public void onEntries(ArrayList<JSONObject> entries) throws Exception {
                        // The lists are cleared first so a repeated response replaces rather than
                        // appends. An exception partway through the loop leaves them partly
                        // filled, and setAdapter is then not reached.
                        titles.clear();
                        descriptions.clear();
                        dates.clear();
                        holidayIds.clear();
                        for (JSONObject entry : entries) {
                            // All four fields are read with getString, so a holiday entry missing
                            // any of them ends the load through the catch in loadEntries.
                            titles.add(entry.getString("title"));
                            descriptions.add(entry.getString("description"));
                            dates.add(entry.getString("start"));
                            holidayIds.add(entry.getString("id"));
                        }
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
                    }
                });
            }
        }else {

            Toast.makeText(getActivity(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent gintent = new Intent(getActivity(), Full_desc_holidays.class);
                // holidayIds is filled in the same order as titles, so position i picks the tapped
                // holiday's id.
                gintent.putExtra("holiday_id",holidayIds.get(i));
                startActivity(gintent);
            }
        });

        return  view;
    }
}
