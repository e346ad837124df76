// Stand-in for Pix's com.fxn.pix.Pix (camera / gallery picker library not served by any registry
// here). The camera and gallery are devices, so this picker is an Activity (register
// com.fxn.pix.Pix in the manifest) that start(...) launches for result with the options' request
// code. It answers RESULT_OK with, under IMAGE_RESULTS, an ArrayList<String> of image file paths,
// at most the options' count: the image files found in the app's external pictures folder
// (getExternalFilesDir(Environment.DIRECTORY_PICTURES)), newest first. With none it answers
// RESULT_CANCELED, as when the user backs out of the picker.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class Pix extends Activity {
    /** Result extra: ArrayList<String> of the picked images' absolute paths. */
    public static final String IMAGE_RESULTS = "image_results";
    static final String EXTRA_COUNT = "com.fxn.pix.COUNT";

    public static void start(Fragment fragment, Options options) {
        fragment.startActivityForResult(intent(fragment.getActivity(), options), options.requestCode);
    }

    public static void start(FragmentActivity activity, Options options) {
        activity.startActivityForResult(intent(activity, options), options.requestCode);
    }

    private static Intent intent(Activity activity, Options options) {
        return new Intent(activity, Pix.class).putExtra(EXTRA_COUNT, options.count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
        ArrayList<String> paths = new ArrayList<>();
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                if (isImage(f) && paths.size() < count) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, paths));
        }
        finish();
    }

    private static boolean isImage(File f) {
        if (!f.isFile()) {
            return false;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp");
    }
}
