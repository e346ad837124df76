/*
 * Shows a grid of bitmaps held in memory. getView binds each cell's photo from the list and sets
 * up two taps: one opens the bitmap full size in a borderless dialog, the other deletes it. The
 * adapter keeps the list reference it is given, so removeAt and updateData both work on that list
 * and then call notifyDataSetChanged to redraw the grid. The row count is the list's size, so the
 * list must not be null by the time the grid asks for views.
 */
package com.pridevio.worldone.SupportModule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class BitmapGridAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    int layoutResId;
    /**
     * This is the caller's list, not a copy, so deleting a cell here also removes the item from
     * the caller's list.
     */
    ArrayList<Bitmap> bitmaps;

    String caption;

    public BitmapGridAdapter(Context context, int layoutResourceId, ArrayList<Bitmap> gridPhotos, String displayImageCaption){
        this.context = context;
        this.bitmaps = gridPhotos;
        this.layoutResId = layoutResourceId;
        this.caption = displayImageCaption;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The position comes from the holder's last bind. After a removal, notifyDataSetChanged
     * rebinds the remaining cells and their stored positions shift down. For example, deleting
     * index 1 of three makes the cell that was index 2 rebind as index 1.
     */
    private void removeAt(int position){

        bitmaps.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Shows only the image: the dialog has no title and a transparent window. Tapping the image
     * dismisses the dialog.
     */
    public void showEnlarged(Bitmap bitmap) {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // nothing;
            }
        });

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        builder.show();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();

            }
        });

    }
    public void updateData(Context context, ArrayList<Bitmap> gridPhotos){
        this.context = context;
        this.bitmaps = gridPhotos;
        this.caption = caption;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null){
            // Passing false lets the grid attach the cell itself. The layout must contain
            // ImageViews with the ids image and imageView2, or the casts and listener setup fail.
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageView2);

            // recycled views show other positions later, so the listeners read the current one from the holder
            final ViewHolder holder = viewHolder;
            viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showEnlarged(bitmaps.get(holder.position));
                }
            });
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    removeAt(holder.position);

                }
            });
            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // This runs on every bind, including for reused cells, because the listeners are attached
        // only once, when the cell is created.
        viewHolder.position = position;
        viewHolder.photo.setImageBitmap(bitmaps.get(position));

        return convertView;
    }
    class ViewHolder {

        ImageView photo;

       ImageView deleteIcon;

        int position;
    }
}
