/*
 * Lists showcase posts for the student stored in the local SchoolParent table. onCreate reads
 * school_id and student_id from that table's first row and posts them to get-posts.php under the
 * configured base URL. Each entry of the reply's posts array fills one index of several parallel
 * lists. An ArrayAdapter over the titles then draws each row with its date, comment count and
 * thumbnail, and taps on the image or the comment count open other screens with the post's id.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parent_Showcase extends BaseActivity {
    /**
     * Parallel lists: entries at the same index describe one post. textList, dateList, idList,
     * imageUrlList and commentCountList are filled together from the posts reply.
     */
    ArrayList <String> textList;
    ArrayList <String> dateList;
    ArrayList <String> nameList;
    ArrayList <String> authorList;
    ArrayList <String> idList;
    ArrayList <String> imageUrlList;
    ArrayList <String> likeCountList;
    ArrayList <String> commentCountList;
    ArrayList <String> shareCountList;

    ArrayList <String> likeList;
    ArrayList <String> commentList;
    static ArrayList <String> feedTitles,feedImages;
    ArrayList <String> timeList;
    String postsUrl;



    public static int[] imageResources = {
            R.drawable.fb_bg1,

            R.drawable.children_at_school,

    };
    public static String[] captionTexts=
            {
                    "Kids enjoying while playing",

                    "Nursery kids having fun while learning music"

            };
    public static String[] commentTexts=
            {
                    "5 {} 4 comments",

                    "7{} 8 comments"

            };

    SQLiteDatabase database;
    /**
     * Static, so the values read by one instance stay visible to later ones until overwritten.
     */
    static String studentId,databasePath;

    static InputStream inputStream = null;
    static JSONObject jsonResponse = null;
    static String emptyText="";
    static String schoolId = "";
    static String placeholderText = "";


    private static String dataDirectory = "";
    private static String databaseName = "SchoolParent";
    ImageView postImageView;
    TextView postTextView;
TouchImageView headerImageView;

    ListView postListView;

    View footerView;
    Button footerButton;
    View headerView;

    /**
     * Starts GridActivity and then finishes this screen, instead of returning to the previous
     * stack entry.
     */
    @Override
    public void onBackPressed() {
startActivity(new Intent(this,GridActivity.class));
finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per onCreate, so a later base URL change applies only the next time this
        // screen is created.
        postsUrl = settings.getBaseUrl()+"get-posts.php";
        setContentView(R.layout.fb_share);


        postListView = (ListView) findViewById(R.id.tl_adminshowcasemainlist);
        // Inflated with a null parent, so the inflater does not apply the header root's layout
        // params.
        headerView = getLayoutInflater().inflate(R.layout.tl_header,null);

        headerImageView = ( TouchImageView)headerView.findViewById(R.id.tl_imageView1);
        postImageView=(ImageView)headerView.findViewById(R.id.tl_imageView2);
        postTextView=(TextView)headerView.findViewById(R.id.tl_textView1);


        imageUrlList = new ArrayList<String>();
        feedImages = new ArrayList<String>();
        timeList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        commentList = new ArrayList<String>();
        likeList=new ArrayList<>();

        footerView = getLayoutInflater().inflate(R.layout.tl_footer, null);
        footerButton=(Button)footerView.findViewById(R.id.f_button1);

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        dateList = new ArrayList<String>();
        authorList = new ArrayList<String>();
        feedTitles = new ArrayList<String>();
        idList = new ArrayList<String>();
        textList = new ArrayList<String>();
        likeCountList = new ArrayList<String>();
        shareCountList = new ArrayList<String>();
        commentCountList = new ArrayList<String>();



        ActionBar actionBar= getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#27547e"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("SHOWCASE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);



        Cursor c = null;
        try {
            dataDirectory = (Build.VERSION.SDK_INT >= 17) ? this.getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath=dataDirectory + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read. On failure the catch logs the error and closes whatever
            // was opened, and the static ids keep their earlier values.
            c = database.rawQuery("select school_name,school_id,student_id,class_id from SchoolParent", null);
            c.moveToFirst();
            schoolId=c.getString(c.getColumnIndex("school_id"));
            studentId= c.getString(c.getColumnIndex("student_id"));
            Log.v("Student id ",studentId);
            Toast.makeText(getApplicationContext(),"Student id is:"+studentId,Toast.LENGTH_LONG).show();
           c.close();
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (c != null) c.close();
            if (database != null && database.isOpen()) database.close();
        }

        // Header and footer are added before setAdapter, which older Android versions require; the
        // list then wraps the adapter so row positions skip the header.
        postListView.addHeaderView(headerView);
        postListView.addFooterView(footerView);
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);
            new HttpPostTask(Parent_Showcase.this, object, postsUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Each post must carry title, created_date, id, thumbnail and
                        // comments_count. A missing key throws and ends parsing, so setAdapter is
                        // never reached and the list shows only the header and footer. Example: a
                        // reply with two posts adds entries at indexes 0 and 1 to each of the five
                        // lists.
                        JSONArray posts = new JSONObject(response).getJSONArray("posts");
                        for (int i = 0; i < posts.length(); i++) {
                            JSONObject post = posts.getJSONObject(i);
                            textList.add(post.getString("title"));
                            dateList.add(post.getString("created_date"));
                            idList.add(post.getString("id"));
                            imageUrlList.add(post.getString("thumbnail"));
                            commentCountList.add(post.getString("comments_count"));
                        }
                        // ArrayAdapter puts the title from textList into tl_post_text; the
                        // override fills the rest of the row from the other lists at the same
                        // position.
                        postListView.setAdapter(new ArrayAdapter<String>(Parent_Showcase.this, R.layout.tl_post, R.id.tl_post_text, textList) {
                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position, convertView, parent);
                                ((TextView) row.findViewById(R.id.tl_post_date)).setText(dateList.get(position));
                                TextView comments = (TextView) row.findViewById(R.id.tl_post_comments);
                                comments.setText(commentCountList.get(position) + " comments");
                                ImageView image = (ImageView) row.findViewById(R.id.tl_post_image);
                                // Glide shows the background drawable until the thumbnail loads.
                                Glide.with(Parent_Showcase.this).load(imageUrlList.get(position)).placeholder(R.drawable.background).into(image);
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes position 0 in every case, with the post's id
                                        // under the "showcase" key.
                                        startActivity(new Intent(Parent_Showcase.this, FullScreenViewActivity.class)
                                                .putExtra("position", 0).putExtra("showcase", idList.get(position)));
                                    }
                                });
                                comments.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The Comments screen receives the post's id under the
                                        // same "showcase" key.
                                        startActivity(new Intent(Parent_Showcase.this, Comments.class).putExtra("showcase", idList.get(position)));
                                    }
                                });
                                return row;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow reuses onBackPressed, so it also returns to GridActivity.
        if (id== android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



}
