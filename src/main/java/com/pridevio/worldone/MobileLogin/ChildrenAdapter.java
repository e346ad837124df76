/*
 * Shows a parent's children as selectable cards and makes the tapped child the active login. Each
 * bound card shows a StudentItem's name, class and photo. A tap captures that child's details plus
 * the stored FCM token and passes them to updateChildLogin. That method rewrites the SchoolParent
 * row marked ulogin=1 in the local SQLite database and then opens GridActivity. It uses the
 * database handle that onCreateViewHolder opens, so the database and cursor fields are state
 * shared between creating holders and handling clicks.
 */
package com.pridevio.worldone.MobileLogin;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.storage.LocalPreferences;
import com.pridevio.worldone.views.CircularImageView;

import java.util.ArrayList;

public class ChildrenAdapter extends RecyclerView.Adapter<ChildrenAdapter.ChildViewHolder> {
    Context context;
    ArrayList<StudentItem> children;
    SQLiteDatabase database;
    Cursor cursor;
    int childCount;
    LocalPreferences prefs;

    public ChildrenAdapter(Context context, ArrayList<StudentItem> children) {
        this.context = context;
        this.children = children;
        prefs = new LocalPreferences(context);
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.childsselect_item, parent, false);
        ChildViewHolder holder = new ChildViewHolder(itemView);
        try
        {
            // Runs every time a holder is created. Unless a handle is already open, it opens or
            // creates the app's private SchoolParent database and keeps the handle in the
            // database field for updateChildLogin. The CREATE TABLE IF NOT EXISTS means the count
            // and the later update find a table even on a fresh install.
            if (database == null || !database.isOpen()) {
                database = context.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id varchar)");
            // Stores the total number of rows in childCount. Any failure in this block is only
            // printed, and the holder is still returned.
            cursor = database.rawQuery("select count(*) from SchoolParent", null);
            cursor.moveToFirst();
            childCount = cursor.getInt(0);
            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {

        // Every value comes from the StudentItem at this position, so the card always mirrors the
        // children list passed to the constructor.
        holder.childName.setText(children.get(position).getName());
        holder.childClass.setText(children.get(position).getClassName());

        // Glide loads the child's photo URL into the circular avatar view asynchronously.
        Glide.with(context)
                .load(children.get(position).getPhotoUrl())
                .fitCenter()
                .placeholder(R.drawable.duser)

                .into(holder.avatar);

        // The status line is hidden for every child in this list.
        holder.statusText.setVisibility(View.GONE);

        // These are copied into final locals so the click lambda keeps the values of the position
        // that was bound, not whatever the holder shows later.
        final String schoolId = children.get(position).getSchoolId();
        final String regId = children.get(position).getRegId();
        final String userType = children.get(position).getUserType();
        final String schoolName = children.get(position).getSchoolName();
        final String studentName = children.get(position).getName();
        final String studentId = children.get(position).getStudentId();
        final String classId = children.get(position).getClassId();
        final String classType = children.get(position).getClassType();
        // The current FCM token is read from LocalPreferences at bind time and written into the
        // login row if this card is tapped.
        final String gcmId = prefs.getFcm();


        holder.cardView.setOnClickListener(v -> {

            new ProgressDialog(context).setMessage("Switching..");

            // The tick appears on the tapped card at once, before the database update and the
            // screen switch.
            holder.tickIcon.setVisibility(View.VISIBLE);

            updateChildLogin(schoolId, regId, userType, schoolName, studentName, studentId, classId, classType, gcmId);

        });

        // Both elevations go through dpToPx, so they scale with screen density.
        holder.cardView.setMaxCardElevation(dpToPx(30));
        holder.cardView.setCardElevation(dpToPx(6));

    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen, and the int cast
     * truncates. At density 1.5, 6 dp gives 9.0 and so 9 px. At density 2.0, 30 dp gives 60 px.
     */
    protected int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder
    {
        TextView childName,childClass,statusText;
        CircularImageView avatar;
        ImageView tickIcon;
        CardView cardView;

        public ChildViewHolder(View itemView) {
            super(itemView);

            childName = (TextView) itemView.findViewById(R.id.tvChildName);
            childClass = (TextView) itemView.findViewById(R.id.tvChildClass);
            avatar = (CircularImageView) itemView.findViewById(R.id.cvImg);
            tickIcon = (ImageView) itemView.findViewById(R.id.ivTick);
            cardView = (CardView) itemView.findViewById(R.id.cardViewClick);
            statusText = (TextView) itemView.findViewById(R.id.tvStudentStatus);

        }
    }

    // Replaces the logged-in row with the selected child and reopens the home screen.
    private void updateChildLogin(final String schoolId, final String regId, final String userType, final String schoolName, final String studentName,
                                  final String studentId, final String classId, final String classType, final String gcmId)
    {

        // Blanks upwd and sets both mute and ulogin to "1", so the rewritten row still matches
        // ulogin=1 on the next switch.
        ContentValues values = new ContentValues();
        values.put("school_id",schoolId);
        values.put("uemail",regId);
        values.put("upwd","");
        values.put("utype",userType);
        values.put("mute","1");
        values.put("ulogin","1");
        values.put("school_name",schoolName);
        values.put("student_name", studentName);
        values.put("student_id", studentId);
        values.put("class_id", classId);
        values.put("class_type", classType);
        values.put("gcm_id", gcmId);

        // Only rows whose ulogin is 1 are changed. If no row matches, nothing is written, but
        // GridActivity still starts.
        database.update("SchoolParent", values,"ulogin=1", null);

        if (cursor != null) {
            cursor.close();
        }

        // FLAG_ACTIVITY_NEW_TASK lets the launch succeed even when the adapter's context is not an
        // Activity.
        context.startActivity(new Intent(context, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
