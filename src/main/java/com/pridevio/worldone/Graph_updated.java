package com.pridevio.worldone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pridevio.worldone.models.MarkCard;

import f.f.c.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph_updated extends androidx.appcompat.app.d {

    SharedPreferences prefs;
    BarChart chart;
    Spinner termSpinner;
    TextView backButton;
    HashMap<String, ArrayList<MarkCard>> markByExams = new HashMap<String, ArrayList<MarkCard>>();
    ArrayList<String> subjects = new ArrayList<String>();
    ArrayList<String> exam_names = new ArrayList<String>();
    JSONObject examMarks;

    private ArrayList<String> getSubjects() {
        return subjects;
    }

    public String getStoredString(String name) {
        f_2 f = new f_2();
        String value = this.prefs.getString(name, "");
        if (value == null) {
            return new String();
        }
        return value;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_graph_updated);
        getSupportActionBar().m();
        chart = (BarChart) findViewById(R.id.chart);
        termSpinner = (Spinner) findViewById(R.id.terms);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        prefs = getSharedPreferences("Progreaa_report_data", 0);
        exam_names.add("Select Exam");
        try {
            Log.e("progress_datavvvvbvb ", "bb" + getStoredString("graph_data").replaceAll("\\\\", ""));
            // the stored value is an escaped JSON text wrapped in quotes; strip both before parsing
            examMarks = new JSONObject(getStoredString("graph_data").replaceAll("\\\\", "").substring(1, getStoredString("graph_data").replaceAll("\\\\", "").length() - 1));
            examMarks = examMarks.getJSONObject("exam_marks");
            Log.e("progress_datavvv ", examMarks.toString());
            Iterator<String> iterator = examMarks.keys();
            while (iterator.hasNext())
                exam_names.add(iterator.next());

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, exam_names);
            termSpinner.setAdapter(spinnerAdapter);
            if (exam_names.size() > 1)
                termSpinner.setSelection(1);
            termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<f.e.a.a.d.b_2> dataSets = null;
                    try {
                        JSONArray object = examMarks.getJSONArray(exam_names.get(position));
                        dataSets = new ArrayList<f.e.a.a.d.b_2>();
                        subjects.clear();
                        ArrayList<f.e.a.a.d.c_2> arraySlist = new ArrayList<f.e.a.a.d.c_2>();
                        ArrayList<f.e.a.a.d.c_2> arraySlist2 = new ArrayList<f.e.a.a.d.c_2>();
                        ArrayList<f.e.a.a.d.c_2> arraySlist3 = new ArrayList<f.e.a.a.d.c_2>();
                        for (int i = 0; i < object.length(); i++) {
                            MarkCard markcard = new MarkCard();
                            JSONObject jsonObject = object.getJSONObject(i);
                            subjects.add(jsonObject.getString("subject_name"));
                            Log.e("graphdata", "" + jsonObject.getLong("percentage") + " - data - " + jsonObject.getString("percentage"));
                            f.e.a.a.d.c_2 v1 = new f.e.a.a.d.c_2(jsonObject.getLong("percentage"), i);
                            f.e.a.a.d.c_2 v2 = new f.e.a.a.d.c_2(jsonObject.getLong("avgScore"), i);
                            f.e.a.a.d.c_2 v3 = new f.e.a.a.d.c_2(jsonObject.getLong("topScore"), i);
                            arraySlist.add(v1);
                            arraySlist2.add(v2);
                            arraySlist3.add(v3);
                        }
                        f.e.a.a.d.b_2 set1 = new f.e.a.a.d.b_2(arraySlist, "Student Scored");
                        set1.y(getResources().getColor(R.color.title1));
                        f.e.a.a.d.b_2 set2 = new f.e.a.a.d.b_2(arraySlist2, "Class Avg");
                        set2.y(getResources().getColor(R.color.title2));
                        f.e.a.a.d.b_2 set3 = new f.e.a.a.d.b_2(arraySlist3, "Topper");
                        set3.y(getResources().getColor(R.color.title));

                        dataSets.add(set1);
                        dataSets.add(set2);
                        dataSets.add(set3);
                        f.e.a.a.d.a data = new f.e.a.a.d.a(getSubjects(), dataSets);
                        chart.setData(data);
                        chart.setDescription("");
                        chart.g(2000, 2000);
                        chart.invalidate();
                    } catch (Exception e) {
                        Log.e("graphdata", e.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            Log.v("Null pointer exception ", e.toString());
        }


    }
}
