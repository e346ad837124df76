/*
 * Shows time slots in a RecyclerView and allows at most one open slot to be selected at a time.
 * formatTime converts stored times for display. On each tap of an open slot, the adapter sends the
 * current selected slot id, or "noId" after a deselection, as a local broadcast with action
 * "custom-message". The class is abstract because it declares SlotSelectionListener without
 * implementing onSlotClicked.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class TimeSlotAdapter extends RecyclerView.Adapter implements TimeSlotViewHolder.SlotSelectionListener {

    private ArrayList<TimeSlot> slots;

    Context context;
    private boolean isLocked = false;
    private int mode = 1;
    /**
     * Holds only 0 or 1: whether a slot is currently selected; selectedSlotId is meaningful only
     * when it is 1.
     */
    long selectedCount = 0;
    String selectedSlotId;


    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> slots) {
        this.slots = slots;
        this.context = context;
    }
    /**
     * Parses the text with the first pattern and formats it with the second, both in the default
     * locale, so 14:30:00 with HH:mm:ss to hh:mm a gives 02:30 PM in an English locale. Text that
     * fails to parse comes back unchanged.
     */
    public static String formatTime(String date, String initDateFormat, String endDateFormat)  {
        DateFormat inputFormat = new SimpleDateFormat(initDateFormat, Locale.getDefault());
        DateFormat outputFormat = new SimpleDateFormat(endDateFormat, Locale.getDefault());
        Date date0 = null;
        try {
            date0 = inputFormat.parse(date);
        } catch (ParseException e) {
            // unparsable input is returned unchanged below
        }
        String formattedDate = null;
        if (date0 != null) {
            formattedDate = outputFormat.format(date0);
        } else
            formattedDate = date;
        return formattedDate;
    }


    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TimeSlotViewHolder holder = (TimeSlotViewHolder) viewHolder;


        final TimeSlot slot = slots.get(position);

        String startTime = formatTime(slot.getStartTime(),"HH:mm:ss","hh:mm a");
        final String slotId = slot.getSlotId();
        final String status = slot.getStatus();

        holder.timeView.setText(startTime);


        // Any status other than "open" is drawn red. An open slot is green only while it is the
        // selected one, and every other open slot is white.
        if(!status.equals("open")){
            holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.white));

        } else if (selectedCount > 0 && selectedSlotId == slotId) {
            holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.quantum_black_100));
        }


        // Setting this listener replaces the one TimeSlotViewHolder installs in its constructor,
        // so taps on views built by this adapter run this handler.
        holder.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!status.equals("open")){
                    Toast.makeText(context, "Slot Closed", Toast.LENGTH_SHORT).show();
                }else {

                    // With nothing selected, the tapped slot becomes the selection and turns
                    // green.
                    if (selectedCount == 0) {
                        selectedSlotId = slotId;

                        selectedCount = 1;
                        holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.green));
                        holder.timeView.setTextColor(context.getResources().getColor(R.color.white));

                        Log.e("slot_id", selectedSlotId);

                    } else if (selectedCount > 0) {

                        if (selectedSlotId == slotId) {
                            selectedCount = 0;
                            // The placeholder "noId" marks "nothing selected" in the broadcast,
                            // where null would otherwise be sent.
                            selectedSlotId = "noId";

                            holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
                            holder.timeView.setTextColor(context.getResources().getColor(R.color.quantum_black_100));

                            Log.e("slot_id1", selectedSlotId);
                        }
                        else {
                            // A tap on a second slot is refused and the first selection is kept.
                            Toast.makeText(context, "You can choose only one slot", Toast.LENGTH_SHORT).show();
                        }

                    }

                    /* Using LocalBroadcastManager to publish the event along with slot_id */
                    Log.e("slot_idFinal", selectedSlotId);
                    // The broadcast goes out after every tap on an open slot, including a refused
                    // one, which resends the unchanged selection.
                    Intent intent = new Intent("custom-message");

                    intent.putExtra("slot_id", selectedSlotId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
         v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_time_slot, parent, false);
        return new TimeSlotViewHolder(v,this);


    }


}
