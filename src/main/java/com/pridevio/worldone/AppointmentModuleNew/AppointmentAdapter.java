/*
 * Shows a list of AppointmentItem objects as rows and lets the user act on each row according to
 * its status code. Code 1 (pending) opens a menu to complete or cancel, code 2 (completed) opens a
 * feedback dialog when the row is tapped, and code 3 (cancelled) shows the cancel reason. Each
 * action collects text in a Dialog and builds a JSONObject with the school id and appointment id.
 * It posts that object through HttpPostTask to the base URL from LocalPreferences plus an
 * ApiEndpoints path. A "success" reply opens AppointmentActivity again, and other replies show a
 * failure toast.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder> {



    /**
     * The AppointmentActivity given to the constructor, kept as a plain Context and used for
     * dialogs, popup menus, toasts, starting the activity and creating each HttpPostTask.
     */
    Context context;
    /**
     * schoolId goes out as "school_id" in every request; canceledBy is sent as "canceled_by" only
     * with cancellations.
     */
    String schoolId, canceledBy;
    /**
     * The caller's list itself, not a copy; getItemCount and each bind read it directly, so the
     * adapter sees the caller's changes to it.
     */
    ArrayList<AppointmentItem> appointments;
    /**
     * Overwritten on every bind with the current row's code and only read during that same bind,
     * so it never describes any row but the last one bound.
     */
    int status;
    /**
     * Built once from the context; only its getUrl() is used, as the prefix for both endpoints.
     */
    LocalPreferences serverConfig;

    public AppointmentAdapter(AppointmentActivity context, ArrayList<AppointmentItem> appointmentItems, String schoolId, String canceledBy) {

        this.context = context;
        this.appointments = appointmentItems;

        this.schoolId = schoolId;
        this.canceledBy = canceledBy;
        serverConfig = new LocalPreferences(context);
    }

    @Override
    public int getItemCount() {
        // One row per appointment, with no header or footer rows.
        return appointments.size();
    }

    @Override
    public void onBindViewHolder(AppointmentAdapter.AppointmentViewHolder holder, int i) {


        // Status codes read here: 1 pending, 2 completed, 3 cancelled.
        status = (appointments.get(i).getStatus());
        final String appointmentId = (appointments.get(i).getAppointmentId());
        String date = (appointments.get(i).getDate());
        String empName = (appointments.get(i).getEmployeeName());
        String time = (appointments.get(i).getTime());
        String agenda = (appointments.get(i).getAgenda());
        String reason = (appointments.get(i).getReason());
        final String schoolFeedback = (appointments.get(i).getSchoolFeedback());
        final String userFeedback = (appointments.get(i).getUserFeedback());
        String cancelReason = appointments.get(i).getCancelReason();

        Date inputDate = null;
        // The stored date is expected in yyyy-MM-dd form and is shown below as day, short month
        // name and four-digit year.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            inputDate = inputDateFormat.parse(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy");
        String newDate = outFormat.format(inputDate);

        // The time goes through formatTime from HH:mm:ss to hh:mm a, so 14:30:00 becomes 02:30 PM
        // in an English locale, and a time that does not parse is shown as stored.
        holder.dateView.setText(newDate+" - "+TimeSlotAdapter.formatTime(time,"HH:mm:ss","hh:mm a"));

        holder.employeeNameView.setText(empName);
        holder.agendaView.setText(agenda);
        holder.reasonView.setText(reason);



        // Only pending rows show the more icon, so the complete/cancel menu can be opened only for
        // them; a code other than 1, 2 or 3 changes none of these views, and a recycled row keeps
        // what it last showed.
        if (status == 1) {

            holder.moreImageView.setVisibility(View.VISIBLE);
            holder.statusView.setText(" Pending");
            // The comments pair is hidden explicitly because a recycled view may come from a
            // cancelled row that had it visible.
            holder.commentsView.setVisibility(View.GONE);
            holder.commentsLabelView.setVisibility(View.GONE);

        } else if (status == 2) {

            holder.moreImageView.setVisibility(View.GONE);
            holder.commentsView.setVisibility(View.GONE);
            holder.commentsLabelView.setVisibility(View.GONE);
            holder.statusView.setText(" Completed");
        } else if (status == 3) {


            holder.moreImageView.setVisibility(View.GONE);
            holder.statusView.setText(" Cancelled");
            holder.commentsView.setVisibility(View.VISIBLE);
            holder.commentsLabelView.setVisibility(View.VISIBLE);
            holder.commentsLabelView.setText("Cancel Reason : ");
            // Concatenating with an empty string turns a null reason into the text null instead of
            // throwing.
            holder.commentsView.setText(""+cancelReason);
        }


        // Only completed rows react to a tap on the whole row; that tap lets the user view the
        // school's feedback and edit their own.
        if (status == 2) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is created on every tap, so no state carries over between
                    // openings.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.feedback_custom);
                    // Back or an outside touch closes this dialog without sending anything, since
                    // it has no separate cancel button.
                    dialog.setCancelable(true);
                    TextView schoolFeedbackView = dialog.findViewById(R.id.school_feedback);
                    final EditText userFeedbackView = dialog.findViewById(R.id.user_feedback);
                    Button completeBtn = dialog.findViewById(R.id.submit);

                    schoolFeedbackView.setText(schoolFeedback);
                    // Prefills the user's earlier feedback so that submitting again replaces it.
                    userFeedbackView.setText(userFeedback);



                    completeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only an exactly empty string is rejected, so text made of spaces is
                            // sent; setError plus return keeps the dialog open for correction.
                            if (userFeedbackView.getText().toString().equals("")) {
                                userFeedbackView.setError(" Please enter Feedback");
                                return;
                            }
                            else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("school_id", schoolId);
                                    json.put("user_feed_back", userFeedbackView.getText().toString());
                                    json.put("employee_appointment_id", appointmentId);

                                    Log.e("completeAppointmentJson", json.toString());

                                    // The dialog closes before the request is sent, so the outcome
                                    // reaches the user only through the toast in
                                    // completeAppointment.
                                    dialog.dismiss();
                                    // Request type 2 selects the feedback-updated toast.
                                    completeAppointment(json, serverConfig.getUrl() + ApiEndpoints.completeAppointment, 2);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    dialog.show();



                }
            });
        } else {
            // Clearing the listener matters because views are recycled: without it a non-completed
            // row reusing a completed row's view would still open the feedback dialog.
            holder.itemView.setOnClickListener(null);
        }
        // Attached on every bind, but it can only be tapped while the icon is visible, which the
        // status branch above allows only for pending rows.
        holder.moreImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(context, holder.moreImageView);
                popupMenu.inflate(R.menu.appointment_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {


                        // Returning true marks the menu click handled; an unknown item id returns
                        // false and opens nothing.
                        switch (item.getItemId()) {

                            case R.id.cmpltd: {
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.custom);
                                // Not cancelable, so only the two buttons close this dialog.
                                dialog.setCancelable(false);
                                Button cancelBtn =  dialog.findViewById(R.id.cancel);
                                Button completeBtn =  dialog.findViewById(R.id.complete);
                                final EditText feedBackView =  dialog.findViewById(R.id.feedback);


                                // The same custom layout serves both the complete and the cancel
                                // flow, and only its hint and button labels are changed.
                                feedBackView.setHint("Enter Feedback");

                                cancelBtn.setText("Cancel");
                                completeBtn.setText("Complete");

                                cancelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                completeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        // Same empty-text rule as the feedback dialog: only
                                        // exactly empty input is refused.
                                        if (feedBackView.getText().toString().equals("")) {
                                            feedBackView.setError(" Please enter Feedback");
                                            return;
                                        } else {
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("school_id", schoolId);
                                                json.put("user_feed_back", feedBackView.getText().toString());
                                                json.put("employee_appointment_id", appointmentId);

                                                Log.e("completeAppointmentJson", json.toString());

                                                dialog.dismiss();
                                                // Request type 1 selects the appointment-completed
                                                // toast.
                                                completeAppointment(json, serverConfig.getUrl() + ApiEndpoints.completeAppointment, 1);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                });
                                dialog.show();


                                break;
                            }

                            // The cancel flow sends "cancel_reason" and "canceled_by" in place of
                            // "user_feed_back" and posts to the cancel endpoint.
                            case R.id.cancel: {
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.custom);
                                dialog.setCancelable(false);
                                Button cancelBtn =  dialog.findViewById(R.id.cancel);
                                Button completeBtn = dialog.findViewById(R.id.complete);
                                final EditText feedBackView =  dialog.findViewById(R.id.feedback);

                                feedBackView.setHint("Please Enter Reason");


                                cancelBtn.setText("Dismiss");
                                completeBtn.setText("Submit");

                                cancelBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                completeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (feedBackView.getText().toString().equals("")) {
                                            feedBackView.setError("Please enter Reason");
                                            return;
                                        } else {
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("school_id", schoolId);
                                                json.put("cancel_reason", feedBackView.getText().toString());
                                                json.put("canceled_by", canceledBy);
                                                json.put("employee_appointment_id", appointmentId);

                                                Log.e("CancelAppointmentJson", json.toString());

                                                dialog.dismiss();
                                                cancelAppointment(json, serverConfig.getUrl() + ApiEndpoints.cancelAppointment);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }

                                });
                                dialog.show();
                                break;
                            }

                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();

            }
        });

    }


    /**
     * Inflated against the parent so the item's layout params resolve, with attachToRoot false
     * because RecyclerView adds the view itself.
     */
    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the item layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appointment_item, parent, false);
        AppointmentViewHolder vh = new AppointmentViewHolder(v);
        return vh;
    }

    /**
     * Looks up each row view once by id so that binding only sets values.
     */
    public class AppointmentViewHolder extends RecyclerView.ViewHolder {
        public TextView employeeNameView;
        public TextView dateView;
        public TextView agendaView;
        public TextView statusView;
        public ImageView moreImageView;
        public TextView reasonView;
        public TextView commentsLabelView;
        public TextView commentsView;
        public AppointmentViewHolder(View itemView) {
            super(itemView);
            employeeNameView = itemView.findViewById(R.id.tv_empName);
            dateView = itemView.findViewById(R.id.tv_date);
            agendaView = itemView.findViewById(R.id.tv_Agenda);
            statusView = itemView.findViewById(R.id.tv_status);
            moreImageView = itemView.findViewById(R.id.image_more);
            reasonView = itemView.findViewById(R.id.tv_Reason);
            // The label and text pair is shown only for cancelled rows, where it carries the
            // cancel reason.
            commentsLabelView = itemView.findViewById(R.id.comments);
            commentsView = itemView.findViewById(R.id.tv_comments);
        }
    }

    // requestType 1: appointment completed, 2: feedback updated
    private void completeAppointment(JSONObject appointmentData, String url, final int requestType) {
        // The reply counts as success only when it parses as JSON and its "status" string equals
        // "success". An empty reply or another status shows a failure toast. A non-JSON body or
        // one with no "status" key raises JSONException, which is only printed, so no toast
        // appears.
        new HttpPostTask(context, appointmentData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("CompleteResult", response.toString());


                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {

                            if (requestType == 1) {
                                Toast.makeText(context, "Appointment Completed Successfully", Toast.LENGTH_SHORT).show();
                                // Both request types end the same way, by starting
                                // AppointmentActivity; only the toast text differs.
                                context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                            if (requestType == 2) {
                                Toast.makeText(context, "Appointment Feedback updated Successfully", Toast.LENGTH_SHORT).show();
                                context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }

                        } else {
                            Toast.makeText(context, "Failed , Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Failed, Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void cancelAppointment(JSONObject appointmentData, String url) {
        // Handles the reply with the same rules as completeAppointment, but with cancel-specific
        // messages and no request type.
        new HttpPostTask(context, appointmentData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("CancelResult", response.toString());


                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {

                            Toast.makeText(context, "Appointment Cancelled Successfully", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, AppointmentActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        } else {
                            Toast.makeText(context, "Failed to Cancel Appointment, Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Failed to Cancel Appointment, Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }
}
