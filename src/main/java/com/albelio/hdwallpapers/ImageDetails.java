/*
 * Shows one remote image full screen and lets the user save it to the gallery, share it, or set it
 * as the wallpaper. onCreate reads the link and author extras from the launching intent and loads
 * the image with Glide, keeping the decoded Bitmap in a field that the save, share and wallpaper
 * buttons all require to be non-null. Save and share need write-storage permission; when a prompt
 * is needed, the download and share flags record which action onRequestPermissionsResult should
 * resume. Saving and wallpaper setting run in AsyncTasks, where a failure cancels the task so
 * onCancelled shows an error, while success sets a flag that silently ignores later presses.
 */
package com.albelio.hdwallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.InterstitialAd;
import com.albelio.hdwallpapers.Others.AdManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick handles all five clickable views, dispatching on the view id.
 */
public class ImageDetails extends AppCompatActivity implements View.OnClickListener{


    ImageView image;
    ImageView pixabay_logo;
    Button download_btn;
    Button set_wall;
    /**
     * Assigned only by the Glide target once decoding finishes; while it is null, the save, share
     * and wallpaper buttons only show a "wait" toast.
     */
    Bitmap bitmap;

    Button share_btn;

    RelativeLayout top_btn;
    RelativeLayout down_view;
    CircleImageView user_imageview;
    TextView username_txt;
    String userImage;
    String userName;
    String userId;


    /**
     * Request codes let onRequestPermissionsResult tell the storage prompt from the wallpaper
     * prompt.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private final int MY_PERMISSIONS_REQUEST_SET_WALLPAPER = 200;

    String imageUrl;
    /**
     * Which action to resume after storage permission is granted; the result handler tests
     * download before share, so a share click must clear download.
     */
    boolean download;
    boolean share;
    /**
     * Set only in the tasks' onPostExecute, so a failed attempt can be retried but a successful
     * one is not repeated while this activity lives.
     */
    boolean isWallpaperSet;
    boolean isWallpaperDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);

        // The interstitial is shown only when the ad manager hands one back.
        InterstitialAd interstitialAd = AdManager.getAd();

        if(interstitialAd!=null)
        {
            interstitialAd.show();
        }

        image = findViewById(R.id.image);
        pixabay_logo = findViewById(R.id.pixabay_logo);
        download_btn = findViewById(R.id.download_btn);
        top_btn = findViewById(R.id.top_btns);
        down_view = findViewById(R.id.down_view);
        // Raising the bars keeps them drawn above the image, which fills the same layout.
        down_view.bringToFront();
        set_wall = findViewById(R.id.setwall);
        share_btn = findViewById(R.id.share_btn);
        user_imageview = findViewById(R.id.profile_image);
        username_txt = findViewById(R.id.username_txt);
        top_btn.bringToFront();

        Intent in_result = getIntent();
        imageUrl = in_result.getStringExtra("link");
        userImage = in_result.getStringExtra("userImage");
        userName = in_result.getStringExtra("userName");
        userId  = in_result.getStringExtra("userId");

        Glide.with(getApplication()).load(userImage).into(user_imageview);
        username_txt.setText(userName);

       // asBitmap with a BitmapImageViewTarget is what exposes the decoded Bitmap so it can be
       // reused for saving, sharing and the wallpaper.
       Glide.with(getApplicationContext())
                .load(imageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(image) {
                    // Load failures are swallowed, so bitmap stays null and every action keeps
                    // asking the user to wait.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        // Keeps the exact Bitmap shown on screen so the background tasks need no
                        // second download.
                        bitmap=resource;
                    }
                });

        // Tapping the image toggles the button bars
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Toggles only when both bars agree; a mixed state, with one shown and one gone,
                // is left untouched.
                if(top_btn.getVisibility()==View.VISIBLE && down_view.getVisibility() == View.VISIBLE) {
                    top_btn.setVisibility(View.GONE);
                    down_view.setVisibility(View.GONE);
                }
                else if(top_btn.getVisibility() == View.GONE && down_view.getVisibility() == View.GONE)
                {
                    top_btn.setVisibility(View.VISIBLE);
                    down_view.setVisibility(View.VISIBLE);
                }

                // Returning false leaves the touch unconsumed, so the ImageView's own handling
                // still runs.
                return false;
            }
        });
        download_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        set_wall.setOnClickListener(this);
        pixabay_logo.setOnClickListener(this);
        user_imageview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.download_btn:

                        if(bitmap!=null ) {
                    // Set before the permission check so a granted prompt resumes the download;
                    // once a save has succeeded, the click does nothing.
                    download = true;
                    if (!isWallpaperDownloaded) {
                        if (ContextCompat.checkSelfPermission(ImageDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ImageDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            new DownloadTask().execute();

                        }
                    }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Wait for image to be loaded.",Toast.LENGTH_SHORT).show();
                        }

                break;
            case R.id.pixabay_logo:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"));
                startActivity(browserIntent);
                break;
            case R.id.setwall:

                        if(bitmap!=null) {
                    if (!isWallpaperSet) {
                        if (ContextCompat.checkSelfPermission(ImageDetails.this, Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED) {
                            // Both wallpaper permissions are requested together, which the result
                            // handler relies on when it reads two grant entries.
                            ActivityCompat.requestPermissions(ImageDetails.this, new String[]{Manifest.permission.SET_WALLPAPER,
                                    Manifest.permission.SET_WALLPAPER_HINTS}, MY_PERMISSIONS_REQUEST_SET_WALLPAPER);
                        } else {
                            new SetWallpaperTask().execute();
                        }
                    }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Wait for image to be loaded.",Toast.LENGTH_SHORT).show();
                        }

                break;

            case R.id.share_btn:

                        if(bitmap!=null) {
                    share = true;
                    // Clearing download stops a leftover flag from an earlier save click from
                    // turning this share into a download.
                    download = false;
                    // Unlike saving, sharing has no done-flag, so each press inserts another copy
                    // into the media store.
                    if (ContextCompat.checkSelfPermission(ImageDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ImageDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ShareImage();
                    }

                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Wait for image to be loaded.",Toast.LENGTH_SHORT).show();
                        }
                break;

            case R.id.profile_image:
                // The author's id is appended directly to the profile path.
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/users/"+userId));
                startActivity(myintent);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes whichever button triggered the prompt, using the flags set in
                    // onClick.
                    if(download)
                    {
                        new DownloadTask().execute();
                    }
                    else if(share)
                    {
                        ShareImage();
                    }
                } else {
                    Toast.makeText(this, "The app does not have the permission to download the wallpaper.", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_SET_WALLPAPER:
            {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {


                    new SetWallpaperTask().execute();
                } else {
                    Toast.makeText(this, "The app does not have the permission to set the wallpaper.", Toast.LENGTH_SHORT).show();
                }
                return;

            }
        }
    }

    public void ShareImage()
    {
        // insertImage stores the bitmap in the shared image collection and returns its content URI
        // as a string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                bitmap, "Image I want to share", null);
        if (path == null) {
            Toast.makeText(this, "The picture could not be shared.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(path);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The content URI goes in EXTRA_STREAM with an image MIME type so any app that accepts
        // images can appear in the chooser.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private class SetWallpaperTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The screen's pixel size, for example 1080 by 1920, is suggested as the wallpaper
            // size before the bitmap is applied.
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            WallpaperManager wallmanager = WallpaperManager.getInstance(ImageDetails.this);
            wallmanager.suggestDesiredDimensions(width,height);
            try {
                wallmanager.setBitmap(bitmap);
            } catch (IOException e) {
                // cancel(false) makes the framework call onCancelled instead of onPostExecute, so
                // the success flag and toast are skipped.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread after a cancelled doInBackground, so showing a toast here is
            // allowed.
            Toast.makeText(ImageDetails.this,"The wallpaper could not be set.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs only when setBitmap succeeded; a failure cancels the task instead.
            isWallpaperSet = true;
            Toast.makeText(ImageDetails.this,"Wallpaper set.", Toast.LENGTH_SHORT).show();
        }
    }

    private class DownloadTask extends AsyncTask<Void,Void,Void>
    {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The name prefix becomes "JPEG_<yyyyMMdd_HHmmss>_"; createTempFile adds random digits
            // and the suffix, so two saves in the same second still get distinct files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";

            // Files go into a WallPic folder under the public Pictures directory; mkdirs' result
            // is not checked, and any failure surfaces later when the file is created.
            String dir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/WallPic");
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Each failure point below cancels the task and returns early, so no half-built file
            // is announced to the media scanner.
            File image = null;
            try {
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".png",         /* suffix */
                        folder      /* directory */
                );
            } catch (IOException e) {
                e.printStackTrace();
                cancel(false);
                return null;
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(image);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                cancel(false);
                return null;
            }

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Flush and close errors are only logged; the task still counts as a success.
            try{
                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Broadcasting the new file to the media scanner makes it show up in gallery apps
            // without waiting for a rescan.
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(image));
            sendBroadcast(mediaScanIntent);


            return null;
        }

        @Override
        protected void onCancelled() {
            // Reached when file creation or opening fails, because those paths call cancel(false).
            Toast.makeText(ImageDetails.this,"The picture could not be saved.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Marks the save as done so later download presses are ignored in this activity
            // instance.
            isWallpaperDownloaded = true;
            Toast.makeText(ImageDetails.this,"Picture Has Been Saved To Gallery", Toast.LENGTH_SHORT).show();
        }
    }
}
