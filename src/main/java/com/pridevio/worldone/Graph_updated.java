/*
 * Draws a grouped bar chart of one exam's subject scores from marks saved earlier in
 * SharedPreferences. onCreate reads the "graph_data" string, removes its escaping and outer
 * quotes, and parses it. It then fills the spinner with "Select Exam" followed by the keys of its
 * exam_marks object. Choosing an exam builds three bar sets (student percentage, class average and
 * top score) over the subject names. The chart is redrawn on each selection, and subjects is
 * reused as the x-axis labels.
 */
package com.pridevio.worldone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pridevio.worldone.models.MarkCard;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph_updated extends AppCompatActivity {

    SharedPreferences prefs;
    BarChart chart;
    Spinner termSpinner;
    TextView backButton;
    /**
     * Declared and initialised here but never read in this class.
     */
    HashMap<String, ArrayList<MarkCard>> markByExams = new HashMap<String, ArrayList<MarkCard>>();
    /**
     * Cleared and refilled on every selection; BarData receives this same list as its x labels.
     */
    ArrayList<String> subjects = new ArrayList<String>();
    /**
     * Index 0 is the "Select Exam" placeholder, so spinner position n maps to exam_names.get(n).
     */
    ArrayList<String> exam_names = new ArrayList<String>();
    JSONObject examMarks;

    /**
     * Returns the live list rather than a copy, so the labels change whenever a new exam is
     * chosen.
     */
    private ArrayList<String> getSubjects() {
        return subjects;
    }

    /**
     * Returns the stored string for name, or "" when the key is absent.
     */
    public String getStoredString(String name) {
        Gson f = new Gson();
        String value = this.prefs.getString(name, "");
        if (value == null) {
            return new String();
        }
        return value;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graph_updated);
        getSupportActionBar().hide();
        chart = (BarChart) findViewById(R.id.chart);
        termSpinner = (Spinner) findViewById(R.id.terms);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Mode 0 is MODE_PRIVATE.
        prefs = getSharedPreferences("Progreaa_report_data", 0);
        exam_names.add("Select Exam");
        try {
            Log.e("progress_datavvvvbvb ", "bb" + getStoredString("graph_data").replaceAll("\\\\", ""));
            // the stored value is an escaped JSON text wrapped in quotes; strip both before parsing
            examMarks = new JSONObject(getStoredString("graph_data").replaceAll("\\\\", "").substring(1, getStoredString("graph_data").replaceAll("\\\\", "").length() - 1));
            // From here on examMarks holds only the object keyed by exam name; each value is an
            // array of subject rows.
            examMarks = examMarks.getJSONObject("exam_marks");
            Log.e("progress_datavvv ", examMarks.toString());
            Iterator<String> iterator = examMarks.keys();
            while (iterator.hasNext())
                exam_names.add(iterator.next());

            // The adapter is attached only if parsing succeeded; otherwise the spinner stays empty
            // and the chart stays empty.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, exam_names);
            termSpinner.setAdapter(spinnerAdapter);
            // Preselects the first real exam, when there is one, so the chart can open on it
            // rather than on the placeholder.
            if (exam_names.size() > 1)
                termSpinner.setSelection(1);
            termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<BarDataSet> dataSets = null;
                    try {
                        // For position 0, "Select Exam" is not a key, so getJSONArray throws. The
                        // catch logs the error and the chart keeps its previous data.
                        JSONArray object = examMarks.getJSONArray(exam_names.get(position));
                        dataSets = new ArrayList<BarDataSet>();
                        // The labels are cleared first so that they match only this exam's
                        // subjects.
                        subjects.clear();
                        ArrayList<BarEntry> arraySlist = new ArrayList<BarEntry>();
                        ArrayList<BarEntry> arraySlist2 = new ArrayList<BarEntry>();
                        ArrayList<BarEntry> arraySlist3 = new ArrayList<BarEntry>();
                        for (int i = 0; i < object.length(); i++) {
                            MarkCard markcard = new MarkCard();
                            JSONObject jsonObject = object.getJSONObject(i);
                            subjects.add(jsonObject.getString("subject_name"));
                            // getLong is used only for this log line; the bars below use
                            // getDouble.
                            Log.e("graphdata", "" + jsonObject.getLong("percentage") + " - data - " + jsonObject.getString("percentage"));
                            // All three entries share x index i, so each subject gets three
                            // side-by-side bars. For example, row 0 with percentage 72.5 gives a
                            // student bar of 72.5 at x = 0.
                            BarEntry v1 = new BarEntry((float) jsonObject.getDouble("percentage"), i);
                            BarEntry v2 = new BarEntry((float) jsonObject.getDouble("avgScore"), i);
                            BarEntry v3 = new BarEntry((float) jsonObject.getDouble("topScore"), i);
                            arraySlist.add(v1);
                            arraySlist2.add(v2);
                            arraySlist3.add(v3);
                        }
                        BarDataSet set1 = new BarDataSet(arraySlist, "Student Scored");
                        set1.setColor(getResources().getColor(R.color.title1));
                        BarDataSet set2 = new BarDataSet(arraySlist2, "Class Avg");
                        set2.setColor(getResources().getColor(R.color.title2));
                        BarDataSet set3 = new BarDataSet(arraySlist3, "Topper");
                        set3.setColor(getResources().getColor(R.color.title));

                        dataSets.add(set1);
                        dataSets.add(set2);
                        dataSets.add(set3);
                        // The subject names become the x labels, with one name per index used by
                        // the entries above.
                        BarData data = new BarData(getSubjects(), dataSets);
                        chart.setData(data);
                        chart.setDescription("");
                        // The chart animates on both axes over 2000 ms each.
                        chart.animateXY(2000, 2000);
                        chart.invalidate();
                    } catch (Exception e) {
                        // A missing subject_name, percentage, avgScore or topScore aborts the
                        // whole selection and leaves the previous chart in place.
                        Log.e("graphdata", e.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            // Reached when the stored string cannot be cleaned or parsed, or when exam_marks is
            // missing.
            Log.v("Null pointer exception ", e.toString());
        }


    }
}
