/*
 * Handles a tap on an available class's join button. It builds an attendance request from the
 * adapter's school, student and class ids plus the tapped class's id, start date and online id. It
 * posts the request and hands the reply to JoinResponseCallback, which reads back the same adapter
 * and position.
 */
package com.pridevio.worldone.OnlineClasses;

import android.view.View;

import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.network2.LoadingHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

class JoinClickListener implements View.OnClickListener {
    final OnlineClassAdapter adapter;
    final int position;

    JoinClickListener(OnlineClassAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("details_id", adapter.classes.get(position).getId());
                jsonObject.put("school_id", adapter.schoolId);
                jsonObject.put("student_id", adapter.studentId);
                jsonObject.put("class_id", adapter.classId);
                jsonObject.put("attd_date", adapter.classes.get(position).getStartDate());
                jsonObject.put("online_id", adapter.classes.get(position).getOnlineClassId());

                // The URL is the base from the adapter's LocalPreferences plus the attendance
                // endpoint, and position was fixed when the row was bound.
                new LoadingHttpTask(adapter.context, jsonObject, adapter.urlProvider.getUrl() + ApiConfig.ApiEndpoints.studentOnlineClassAttendance, new JoinResponseCallback(this)).execute();
            } catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
