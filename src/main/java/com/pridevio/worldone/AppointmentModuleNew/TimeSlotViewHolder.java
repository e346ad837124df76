/*
 * Holds the time text for one slot and reports taps through a SlotSelectionListener. On a tap it
 * grays or clears the background and stores the result in SelectedSlot's static flag, which all
 * holders share. It then passes its selectedSlot field to the listener.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

public class TimeSlotViewHolder extends RecyclerView.ViewHolder {

    TextView timeView;
    SlotSelectionListener listener;


    SelectedSlot selectedSlot;

    /**
     * Implemented by the subclasses of TimeSlotAdapter, which is passed in as the listener.
     */
    public interface SlotSelectionListener {

        void onSlotClicked(SelectedSlot slot);
    }

    public TimeSlotViewHolder(View itemView, SlotSelectionListener listener) {
        super(itemView);

        this.listener = listener;
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
            // Deselect when a slot is already selected and the view type is 2, otherwise select.
            updateSelection(!(SelectedSlot.isSelected() && getItemViewType() == 2));
            // Runs after updateSelection, so the listener sees the shared flag already updated.
            listener.onSlotClicked(selectedSlot);




                    }
    });
    }

    /**
     * Shows the selection as a light gray background and removes the background otherwise, then
     * writes the static flag; this makes one holder's choice visible to every other holder.
     */
    public void updateSelection( boolean isSelected)
    {

        if (isSelected){
            timeView.setBackgroundColor(Color.LTGRAY);
        }else {
            timeView.setBackground(null);
        }
        SelectedSlot.setSelected(isSelected);
    }
}
