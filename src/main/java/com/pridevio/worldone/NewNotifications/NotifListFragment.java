/*
 * One tab of NotifTabsActivity (whose own tab fragments the recovered source lacks): the inbox or
 * the sent messages, loaded from the endpoints InboxNotificationsActivity and SentItemsActivity
 * use and shown in the same rows (NotificationAdapter), or the no-data view when there are none.
 */
package com.pridevio.worldone.NewNotifications;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.LoadingHttpTask;
import com.pridevio.worldone.storage.LocalPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class NotifListFragment extends Fragment {

    /**
     * Rows are appended for each response and the list is never cleared, so it lives as long as
     * this fragment instance.
     */
    ArrayList<Notification2> notifications = new ArrayList<>();
    /**
     * Both ids stay "" when the SchoolParent table has no row, and are then posted as empty
     * strings.
     */
    String schoolId = "", studentId = "";

    /** folder "inbox" or "sent". */
    public static NotifListFragment newInstance(String folder) {
        NotifListFragment fragment = new NotifListFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sent-items layout is reused for both folders; its home button closes the whole host
        // activity.
        View view = inflater.inflate(R.layout.activity_sent_items, container, false);
        final RecyclerView list = view.findViewById(R.id.rvSentBox);
        final View shimmer = view.findViewById(R.id.shimmerFrame), noData = view.findViewById(R.id.laynoData);
        view.findViewById(R.id.homebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only the exact argument "inbox" selects the inbox; any other value goes to the sent
        // folder. getArguments() is read without a null check, so the fragment must be built
        // through newInstance.
        final boolean inbox = "inbox".equals(getArguments().getString("folder"));
        try {
            SQLiteDatabase db = getActivity().openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);
            // Only the first stored row is used if the table holds several.
            if (c.moveToFirst()) {
                schoolId = c.getString(0);
                studentId = c.getString(1);
            }
            c.close();
            db.close();
            JSONObject body = new JSONObject().put("school_id", schoolId).put("student_id", studentId);
            String url = new LocalPreferences(getActivity()).getBaseUrl()
                    + (inbox ? ApiEndpoints.parentNotifications : ApiEndpoints.parentSentNotifications);
            new LoadingHttpTask(getActivity(), body, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The loading shimmer is hidden as soon as any response arrives, before
                    // parsing, so a bad response still clears it.
                    shimmer.setVisibility(View.GONE);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray items = obj.optJSONArray("notifications");
                        // The no-data view is shown when the status is not success, the
                        // notifications array is absent, or it is empty. The loop guard then skips
                        // building rows.
                        boolean none = !obj.getString("status").equals("success") || items == null || items.length() == 0;
                        noData.setVisibility(none ? View.VISIBLE : View.GONE);
                        list.setVisibility(none ? View.GONE : View.VISIBLE);
                        for (int i = 0; !none && i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            Notification2 n = new Notification2();
                            n.setSubject(item.getString("subject"));
                            n.setMessage(item.getString("message_body"));
                            n.setTime(item.getString("time"));
                            // Inbox rows put the sender's first_name in toAddress and take their
                            // status from the server. Sent rows use to_address and a fixed status
                            // of 2.
                            n.setToAddress(item.getString(inbox ? "first_name" : "to_address"));
                            n.setStatus(inbox ? item.getInt("status") : 2);
                            n.setSenderId(item.optString("sender_id"));
                            n.setNotificationId(item.optString("id"));
                            String file = item.optString("upload_file"), pic = item.optString("sender_profile_pic");
                            // Only the first comma-separated upload name is linked. For example,
                            // upload_file "a.pdf,b.jpg" with images_path "P" gives "P/a.pdf". A
                            // profile pic sent as the text "null" counts as none.
                            n.setFileName(file.isEmpty() ? "" : obj.getString("images_path") + "/" + file.split(",")[0]);
                            n.setPhotoUrl(pic.isEmpty() || pic.equals("null") ? "" : obj.getString("images_path") + "/" + pic);
                            n.setFolder(inbox ? "inbox" : "sentbox");
                            notifications.add(n);
                        }
                        // The adapter is attached even when there are no rows, so the list always
                        // ends up with an adapter after a parsed response.
                        NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications, schoolId);
                        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                        list.setAdapter(adapter);
                        adapter.setNotifications(notifications);
                    } catch (Exception e) {
                        e.printStackTrace();
                        noData.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
