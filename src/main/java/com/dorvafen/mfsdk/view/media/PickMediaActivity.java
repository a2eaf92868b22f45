/*
 * Lets the user pick one image or video from device storage and returns its Uri to the caller as
 * the activity result. On create it shows a progress dialog and starts ReadMediaFileTask through
 * the framework LoaderManager; onLoadFinished hands the list to a four-column MediaPickAdapter and
 * dismisses the dialog. Cell clicks come back through itemCheckListener, which updates the checked
 * flags in the list the adapter also holds, stores the chosen Uri and shows the confirm button
 * only while a Uri is chosen. Confirming, or a successful camera capture, calls resultData, which
 * sets RESULT_OK with the Uri as intent data and finishes.
 */
package com.dorvafen.mfsdk.view.media;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvafen.mfsdk.entry.MediaFileInfo;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PickMediaActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaFileInfo>> {

    private static final String TAG = "PickMediaActivity";

    private Button buttonConfirm;
    private MediaPickAdapter adapter;

    private static final int LOADER_ID = 1;

    private List<MediaFileInfo> data;

    private static final int REQUEST_CAPTURE_PHOTO_CODE = 9002;

    private ProgressDialog progressDialog;

    /**
     * The Uri handed back by resultData; set by a check, cleared by an uncheck, and set to the
     * capture target before the camera starts.
     */
    private Uri chosenData;

    /**
     * Flips the model flag of the clicked item, the reverse of what the adapter just did to its
     * check box. Checking an item also unchecks the item clicked before it; unchecking leaves
     * chosenData null and hides the confirm button.
     */
    private MediaPickAdapter.OnItemCheckListener itemCheckListener = new MediaPickAdapter.OnItemCheckListener() {
        @Override
        public void onItemChecked(int position, int oldPosition, Uri uri) {
            if (data.get(position).isChecked()) {
                data.get(position).setChecked(false);
                chosenData = null;
            } else {
                data.get(position).setChecked(true);
                chosenData = uri;
                resetOldItemView(position, oldPosition);
            }

            MLog.i("PickMedia", "chosen:" + chosenData);

            if (chosenData == null) {
                buttonConfirm.setVisibility(View.GONE);
            } else {
                buttonConfirm.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until the first onLoadFinished, or the screen closing, dismisses it.
        progressDialog.show();
        getLoaderManager().initLoader(LOADER_ID, null, this);
        initView();
    }

    private void initView() {
        findViewById(getResources().getIdentifier("back", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonConfirm = findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultData();
            }
        });
        RecyclerView recyclerView = findViewById(getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        // Four columns, matching the cell size of a quarter of the screen width below, so rows
        // fill the width with square cells; a 1080-pixel-wide screen gives 270-pixel cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        adapter = new MediaPickAdapter(this, metrics.widthPixels / 4, itemCheckListener);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Returns only when a Uri is chosen; otherwise the screen stays open and shows the
     * "mf_media_pick_alert" string as a toast.
     */
    private void resultData() {
        if (chosenData != null) {
            Intent intent = new Intent();
            intent.setData(chosenData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, AndroidUtil.getStringResource(this, "mf_media_pick_alert"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the system camera with an output target, so the photo is written where chosenData
     * points. From Android N a file Uri handed to another app raises FileUriExposedException, so a
     * MediaStore row pointing at the new file's path is inserted and its content Uri used; older
     * releases pass the file Uri itself. When no camera app resolves or the file cannot be
     * created, a toast is shown instead.
     */
    private void capturePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String failureMsg = "";
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                MLog.e("Image file creation failed", ex.getMessage());
                failureMsg = ex.getMessage();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    chosenData = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    chosenData = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, chosenData);
            } else {
                takePictureIntent = null;
            }
        }

        if (takePictureIntent != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PHOTO_CODE);
        } else {
            Toast.makeText(this, failureMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * createTempFile adds a generated number between the prefix and ".jpg", so two captures in the
     * same second still get distinct files in the app's external files directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * Unchecks and rebinds the previously clicked cell when it differs from the one just checked;
     * -1 means there was none. Clicking item 5 and then item 8 clears item 5 and redraws it.
     */
    private void resetOldItemView(int position, int oldPosition) {
        if (oldPosition != -1 && position != oldPosition) {
            data.get(oldPosition).setChecked(false);
            adapter.notifyItemChanged(oldPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled captures are ignored, leaving the picker open.
        if (requestCode == REQUEST_CAPTURE_PHOTO_CODE && resultCode == RESULT_OK) {
            MLog.i("PickMedia", "chosen:" + chosenData);
            resultData();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog when the screen goes away before loading ends, so its window is not
        // leaked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ReadMediaFileTask onCreateLoader(int id, Bundle args) {
        MLog.e(TAG, "onLoaderReset");
        return new ReadMediaFileTask(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaFileInfo>> loader, List<MediaFileInfo> data) {
        MLog.i(TAG, "deliverResult  size : " + (data == null ? 0 : data.size()));
        // The activity and the adapter hold the same list instance, so flag changes made in
        // itemCheckListener show when cells are rebound.
        this.data = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        MLog.e(TAG, "onLoaderReset");
    }
}
