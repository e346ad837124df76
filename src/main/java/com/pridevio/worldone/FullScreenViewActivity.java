/*
 * Shows the images of one showcase post in a swipeable pager. onCreate posts a school id and the
 * post id taken from the intent to get-post-images.php. The reply's "images" array and
 * "images_path" feed a PhotoPagerAdapter, and the pager then jumps to the position passed in the
 * intent.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.adapter.PhotoPagerAdapter;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullScreenViewActivity extends BaseActivity {

    private Parent_Showcase showcase;
    private ViewPager pager;
    private String showcaseText;
    private String imagesUrl;
    /**
     * Filled only inside the reply callback and then converted to the String[] that the adapter
     * takes.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    StringBuilder pathBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image URL is built from the base URL provided by the inherited settings.
        imagesUrl = settings.getBaseUrl() + "get-post-images.php" ;
        setContentView(R.layout.activity_fullscreen_view);
        pager = (ViewPager) findViewById(R.id.pager);

        showcase = new Parent_Showcase();
        Intent i = getIntent();
        // The page to open first; it defaults to 0 when the intent has no "position" extra.
        final int position = i.getIntExtra("position", 0);
        final String showcaseJson = i.getStringExtra("showcase");
        // The school id comes from a newly constructed Parent_Showcase, not from the intent.
        showcaseText = showcase.schoolId.toString();

        try {
            JSONObject object = new JSONObject();
            object.put("school_id", showcaseText);
            // The "showcase" intent extra is sent as post_id.
            object.put("post_id", showcaseJson);
            new HttpPostTask(FullScreenViewActivity.this, object, imagesUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        JSONArray images = answer.getJSONArray("images");
                        for (int n = 0; n < images.length(); n++) imagePaths.add(images.getString(n));
                        // The adapter gets the image names, the school id and the base images_path
                        // from the reply. setCurrentItem is called only after the adapter is
                        // attached.
                        pager.setAdapter(new PhotoPagerAdapter(FullScreenViewActivity.this, imagePaths.toArray(new String[0]), showcaseText, answer.getString("images_path")));
                        pager.setCurrentItem(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error or a missing "images" or "images_path" key leaves the
                        // pager empty and shows this toast.
                        Toast.makeText(FullScreenViewActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
