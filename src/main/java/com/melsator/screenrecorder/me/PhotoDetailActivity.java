/*
 * Shows one image file full screen with zoom, rotation, sharing, a details dialog and a popup menu
 * for setting it as wallpaper or deleting it. The item to show lives in the static mediaItem,
 * filled in onCreate from the serializable extra "id", and each action reads its path from there.
 * onCreate binds the views before loadImage so the zoom view exists when the file URI is set.
 */
package com.melsator.screenrecorder.me;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.melsator.screenrecorder.model.FileVault;
import com.melsator.screenrecorder2.R;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;

import image.size.reader.FileImageSize;
import image.size.reader.ImageSize;

public class PhotoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives the activity: when the intent lacks the extra, the item set by an
     * earlier launch is kept and shown.
     */
    public static FileVault mediaItem;
    /**
     * Angle applied on the next rotate tap; onCreate sets it to 90.
     */
    float rotation;
    Toolbar toolbar;
    ZoomageView zoomView;
    ImageView shareButton;
    ImageView rotateButton;
    ImageView detailButton;
    ImageView menuButton;
    LinearLayout optionLayout;
    /**
     * Builds the message from the item's name, size and date plus the pixel width and height read
     * by FileImageSize. Any exception, such as a failed read, is printed and no dialog appears.
     */
    private void showDetail() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle("Detail");
            ImageSize info = new FileImageSize(mediaItem.getPath());
            builder.setMessage("- Name: " + mediaItem.getName() + "\n\n- Size: " + mediaItem.getSize() + "\n\n- Date: " + mediaItem.getDate() + "\n\n- Dimension: " + info.getWidth() + "px - " + info.getHeight() + "px");
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage() {
        try {
            // Loads directly from the file path; failures are only printed.
            zoomView.setImageURI(Uri.fromFile(new File(mediaItem.getPath())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above; the up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        optionLayout = findViewById(R.id.lnOption);
        zoomView = findViewById(R.id.zoomImageView);
        shareButton = findViewById(R.id.imgSharePhoto);
        rotateButton = findViewById(R.id.imgRotatePhoto);
        detailButton = findViewById(R.id.imgDetailPhoto);
        menuButton = findViewById(R.id.imgMenuPhoto);

        menuButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    /**
     * Applies the stored angle, then advances it, so successive taps give 90, 180, 270, 360 and so
     * on; the angle keeps growing rather than wrapping back to 0.
     */
    private void rotateImage() {
        zoomView.setRotation(rotation);
        rotation = rotation + 90;
    }

    private void showMenu() {
        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_photo_detail, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_background) {
                    ActivityHelper.setAsWallpaper(PhotoDetailActivity.this, mediaItem.getPath());
                } else if (menuItem.getItemId() == R.id.menu_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoDetailActivity.this);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle("Are you sure?");
                    builder.setMessage("Delete this photo will not be restored!");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.app_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Deletes the file itself. The activity finishes whether or not
                                // delete returned true, and the toast reports which case happened.
                                boolean deleted = new File(mediaItem.getPath()).delete();
                                finish();
                                Toast.makeText(PhotoDetailActivity.this, deleted ? "Photo Deleted!!!" : "Photo could not be deleted", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {
        // Only these four image buttons have this listener attached in initViews; any other id
        // falls through and does nothing.
        switch (view.getId()) {
            case R.id.imgDetailPhoto:
                showDetail();
                break;
            case R.id.imgMenuPhoto:
                showMenu();
                break;
            case R.id.imgRotatePhoto:
                rotateImage();
                break;
            case R.id.imgSharePhoto:
                ActivityHelper.shareImage(this, mediaItem.getPath());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_detail);
        ActivityHelper.setStatusBarColor(this, R.color.black);
        rotation = 90;
        try {
            // The extra named "id" carries a whole FileVault object; a failed cast is caught and
            // printed, leaving mediaItem unchanged.
            if (getIntent().hasExtra("id")) {
                PhotoDetailActivity.mediaItem = (FileVault) getIntent().getSerializableExtra("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), this, false);
        initViews();
        loadImage();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
