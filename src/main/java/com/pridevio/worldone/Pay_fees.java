/*
 * Sets up the pay-fees screen: it styles the action bar like the other screens and looks up five
 * text views by their ids, but writes no text to them in onCreate.
 */
package com.pridevio.worldone;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Pay_fees extends AppCompatActivity {
    TextView termView,amountView,dueDateView,statusView,totalAmountView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);
        ActionBar actionBar= getSupportActionBar();
        // The action bar colour comes from the ab_bg resource, the same one the settings screen
        // uses.
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("PAY FEES");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        termView=(TextView)findViewById(R.id.term);
        amountView=(TextView)findViewById(R.id.amount);
        dueDateView=(TextView)findViewById(R.id.due_date);
        statusView=(TextView)findViewById(R.id.status);
        totalAmountView=(TextView)findViewById(R.id.tamount);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Because this plain AppCompatActivity does not override onBackPressed, the up arrow
        // leaves by the default back behaviour and returns to the previous screen in the stack.
        if (id== android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
