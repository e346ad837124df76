/*
 * Binds a list of digital content entries into RecyclerView cards, and handles each entry's tap by
 * its type. An entry can be an image that opens a gallery, a document that is downloaded into the
 * external cache and previewed from its first page, a video that plays locally or in an embedded
 * web player, or an external link. setItems stores the visible list and a full copy in allItems,
 * and filterItems rebuilds the visible list from that copy by subject or chapter. Documents are
 * downloaded with PRDownloader, rendered with PdfiumCore and handed to other apps through
 * openFile, which picks a MIME type from the path.
 */
package com.pridevio.worldone.DigitalContent;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;
import com.pridevio.worldone.Video_player;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DigitalContentAdapter extends RecyclerView.Adapter<DigitalContentAdapter.ContentViewHolder> {

    /**
     * The visible list. After setItems it is the same list object the caller passed, so when
     * filterItems clears and refills it, the caller's list changes too.
     */
    ArrayList<ContentItem> items;
    Context context;
    /**
     * Base address handed to the image gallery along with each image entry's fileName.
     */
    String imageUrl;
    /**
     * Created once in the constructor and reused for every document thumbnail render.
     */
    PdfiumCore pdfiumCore;
    /**
     * Overwritten on every document bind, so it holds only the most recently rendered preview.
     */
    Drawable drawable;
    /**
     * Never changed in this class, so document previews show the first page.
     */
    int pageNumber = 0;
    /**
     * Full unfiltered copy that filtering reads from. It stays empty until setItems is called, so
     * calling filterItems before setItems leaves the list empty.
     */
    ArrayList<ContentItem> allItems = new ArrayList<>();
    ArrayList<String> fileNames;

    /**
     * The context must be an Activity if storage permission has to be requested, because
     * requestStoragePermission casts it. The items passed here are shown as they are but are not
     * copied into allItems.
     */
    public DigitalContentAdapter(Context context, ArrayList<ContentItem> items, ArrayList<String> fileNames, String url) {
        this.context = context;
        this.items = items;
        this.fileNames = fileNames;
        this.imageUrl = url;
        pdfiumCore = new PdfiumCore(context);
    }

    /**
     * Checks only the legacy write-external-storage permission, which image entries need before
     * the gallery opens.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Casts context to Activity, so an adapter built with any other Context type throws
     * ClassCastException here. Request code 0 is the code the host Activity receives in its
     * permission result callback.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds items from allItems. An empty query restores every entry, type "1" keeps entries
     * whose lowercased subject equals query, and any other type matches on chapter instead. The
     * query itself is not lowercased, so subject "Maths" matches "maths" but not "Maths". A null
     * subject or chapter throws NullPointerException.
     */
    public void filterItems(String query, String type) {
        // Clearing before either branch keeps the result from mixing old and new entries.
        items.clear();
        if (query.length() == 0) {
            items.addAll(allItems);
            notifyDataSetChanged();
        } else {
            items.clear();
            for (ContentItem contentItem : allItems) {
                if (type.equals("1")) {
                    if (contentItem.getSubject().toLowerCase(Locale.getDefault()).equals(query)) {
                        items.add(contentItem);
                        notifyDataSetChanged();
                        if (allItems.size() == 0) {
                            Toast.makeText(context, "Data Not Available for Selected Subject", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (contentItem.getChapter().toLowerCase(Locale.getDefault()).equals(query)) {
                        items.add(contentItem);
                        notifyDataSetChanged();
                        if (allItems.size() == 0) {
                            Toast.makeText(context, "Data Not Available for Selected Chapter", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // After the loop, an empty result shows a toast naming the filter kind, and the list
            // is still refreshed so the empty state is drawn.
            if (type.equals("1")) {
                if (items.size() == 0)
                    Toast.makeText(context, "Data Not Available for Selected Subject", Toast.LENGTH_SHORT).show();
            } else {
                if (items.size() == 0)
                    Toast.makeText(context, "Data Not Available for Selected Chapter", Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holders are recycled, so the type branches below set the visibility of the image, play
     * button and web view explicitly and replace click listeners instead of relying on earlier
     * binds. Listeners capture position at bind time and read items only when tapped.
     */
    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // Type "1" is an image entry, shown from its thumbnail URL with a placeholder while it
        // loads.
        if (items.get(position).getType().equals("1")) {
            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.image) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permission, a tap only requests it and nothing retries, so the
                    // user must tap again after granting it.
                    if (hasStoragePermission()) {
                        Log.e("imagesPaths", items.get(position).getFileName());
                        Intent intent = new Intent(context, Showcase_image_gallery.class);
                        intent.putExtra("images", items.get(position).getFileName());
                        intent.putExtra("Image_url", imageUrl);
                        intent.putExtra("title_head", "DIGITAL CONTENT");
                        intent.putExtra("title", items.get(position).getTitle());
                        v.getContext().startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                }
            });
            holder.playButton.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.webView.setVisibility(View.GONE);
        } else if (items.get(position).getType().equals("2")) {
            holder.image.setVisibility(View.GONE);
            final String downloadUrl = items.get(position).getDownloadUrl();
            final String fileName = items.get(position).getFileName();
            // Type "2" is a document. The local copy lives at
            // externalCacheDir/Pridevio/DigitalContent/fileName, the same place the download
            // writes to, so whether it exists decides between showing a preview and starting a
            // download.
            final File file = new File(context.getExternalCacheDir() + "/" + "Pridevio/DigitalContent" + "/" + fileName);
            // When the file exists, a tap opens it, and its first page is rendered synchronously
            // on the UI thread as the thumbnail.
            if (file.exists()) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFile(file);
                    }
                });
                ParcelFileDescriptor fd = null;
                try {
                    // The descriptor is closed in finally, whether rendering succeeds or throws an
                    // IOException.
                    fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                    PdfDocument doc = pdfiumCore.newDocument(fd);
                    pdfiumCore.openPage(doc, pageNumber);
                    // The page size in PDF points becomes the bitmap size in pixels; for example,
                    // an A4 page of 595 by 842 points gives a 595x842 bitmap.
                    int width = pdfiumCore.getPageWidthPoint(doc, pageNumber);
                    int height = pdfiumCore.getPageHeightPoint(doc, pageNumber);

                    // RGB_565 uses two bytes per pixel and has no alpha, so that A4 page costs
                    // about 1 MB, half of what ARGB_8888 would need.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    pdfiumCore.renderPageBitmap(doc, bitmap, pageNumber, 0, 0, width, height);
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                    holder.image.setImageDrawable(drawable);
                    holder.image.setVisibility(View.VISIBLE);
                    // Releases the native resources Pdfium holds for this document.
                    pdfiumCore.closeDocument(doc);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // When the file is missing, a generic placeholder is shown and a tap starts the
                // download.
                Glide.with(context).asBitmap().load(R.drawable.pdf_bg).into( (ImageView) holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog dialog = new ProgressDialog(v.getContext());
                        dialog.setMessage("Downloading..");
                        dialog.show();
                        // PRDownloader is configured and initialized on every tap. The database
                        // option lets the library keep download state, so interrupted downloads
                        // can resume.
                        PRDownloaderConfig downloaderConfig = PRDownloaderConfig.newBuilder()
                                .setDatabaseEnabled(true)
                                .build();
                        PRDownloader.initialize(context.getApplicationContext(), downloaderConfig);
                        // Writes to the same directory and name that the existence check above
                        // looks for, so the next bind of this row renders the preview. Nothing
                        // here rebinds the row, so the placeholder stays until then.
                        PRDownloader.download(downloadUrl, context.getExternalCacheDir() + "/Pridevio/DigitalContent", fileName)
                                .build()
                                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    @Override
                                    public void onStartOrResume() { }
                                })
                                .setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() { }
                                })
                                .setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel() { }
                                })
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress) {
                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // Rebuilt from the directory and name, giving the same
                                        // path as file above.
                                        File file = new File(context.getExternalCacheDir() + "/" + "Pridevio/DigitalContent", fileName);
                                        dialog.dismiss();
                                        openFile(file);
                                        Toast.makeText(context.getApplicationContext(), "File Downloaded to " + context.getExternalCacheDir() + "/Pridevio/DigitalContent", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        dialog.dismiss();
                                        // Every error kind shows the same message, and the dialog
                                        // is dismissed first so the user can retry by tapping
                                        // again.
                                        Toast.makeText(context.getApplicationContext(), "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
            // Both document paths end with the image visible and the video views hidden.
            holder.playButton.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.webView.setVisibility(View.GONE);
        } else if (items.get(position).getType().equals("3")) {
            // Type "3" is a video entry, and its thumbnail is fitted inside the view.
            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).fitCenter().placeholder(R.drawable.background).into(new BitmapImageViewTarget(holder.image) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });
            // videoType "1" opens the local player with fileName as its code, and the thumbnail is
            // the tap target.
            if (items.get(position).getVideoType().equals("1")) {
                //Local
                holder.playButton.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileName = items.get(position).getFileName();
                        view.getContext().startActivity(new Intent(context, Video_player.class).putExtra("code", fileName));
                    }
                });
                holder.image.setVisibility(View.VISIBLE);
                holder.webView.setVisibility(View.GONE);
            } else if (items.get(position).getVideoType().equals("2")) {
                //Vimeo
                holder.playButton.setVisibility(View.VISIBLE);
                // For videoType "2", the image is hidden and the web view loads baseUrl followed
                // by fileName; for example, base "X/" and fileName "42" give "X/42". JavaScript is
                // enabled before loading so the embedded page can run scripts.
                holder.image.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);
                final String videoid = items.get(position).getFileName();
                holder.webView.getSettings().setJavaScriptEnabled(true);
                holder.webView.loadUrl(items.get(position).getBaseUrl() + videoid);
                // The full address, not the bare id, is sent as the "video_id" extra from both the
                // web view tap and the play button tap.
                final String v_url = items.get(position).getBaseUrl() + videoid;
                holder.webView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.getContext().startActivity(new Intent(context, VimeoVideoActivity.class)
                                .putExtra("video_id", v_url));
                    }
                });
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.getContext().startActivity(new Intent(context, VimeoVideoActivity.class)
                                .putExtra("video_id", v_url));
                    }
                });
            }
        } else if (items.get(position).getType().equals("4")) {
            // Type "4" is a link entry, with its own placeholder image.
            Glide.with(context).asBitmap().load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.url).into(new BitmapImageViewTarget(holder.image) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });
            holder.playButton.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.webView.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fileName holds the full URL, which is opened with ACTION_VIEW in whichever
                    // app handles it. If no app does, startActivity throws
                    // ActivityNotFoundException, which is not caught here as it is in openFile.
                    String urlPath = items.get(position).getFileName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    private void openFile(File url) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".GenericFileProvider", url);
            }
            // The type checks are substring tests run in order, and the first match wins. For
            // example, "notes.docx" hits ".doc" and gets the Word type, and "report.pdf.zip" hits
            // ".pdf" before the archive check is reached.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Pick the MIME type from the file extension,
            // so Android knows which application can open the file
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, url.toString().contains(".rar") ? "application/x-rar-compressed" : "application/zip");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV or MP3 audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG or PNG image
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                // Names that match no check get a wildcard type, which leaves the choice of app to
                // the system.
                intent.setDataAndType(uri, "*/*");
            }
            // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
            // receiving app open the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates with the parent so layout params apply, but with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.digital_content_item, parent, false));
    }

    /**
     * Keeps the passed list as the visible list and puts a separate full copy in allItems for
     * later filtering. Clearing allItems first avoids duplicates when this is called again.
     */
    public void setItems(ArrayList<ContentItem> items) {
        allItems.clear();
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, so binds don't repeat findViewById.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image, playButton;
        RelativeLayout layout;
        WebView webView;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvDigitalContentTitle);
            image = itemView.findViewById(R.id.ivDigitalContentImage);
            layout = itemView.findViewById(R.id.layDigital);
            playButton = itemView.findViewById(R.id.ivPlayBtn);
            webView = itemView.findViewById(R.id.wvVimeo);
        }
    }
}
