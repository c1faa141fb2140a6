/*
 * Shows the device's images in a grid and returns the chosen file paths. onCreate reads the
 * extras, seeds mSelected from the defaults, builds the grid, then either asks for read permission
 * or calls loadImages directly. loadImages runs queryImages on a background thread and hands the
 * list to mImages on the UI thread. Taps go to onImageClick: single mode returns the tapped image
 * at once, and multi mode toggles it in mSelected within mMax. mSelected drives both the grid's
 * check marks and the done button, and finishWithResult returns a copy of it.
 */
package com.quanotra.community.framework.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's MediaStore, newest first. Extras (see PhotoPickerIntent):
 * "select_count_mode" (SelectModel number), "max_select_count" and "default_result" (paths shown
 * as already chosen). In single mode a tap returns that
 * image; in multi mode taps toggle images and the done button returns them. The chosen file paths
 * come back as an ArrayList&lt;String&gt; under "select_result".
 */
public class PhotoPickerActivity extends Activity {

    /**
     * Result key the caller reads the chosen paths from.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Checked in onRequestPermissionsResult so that only this request loads images.
     */
    private static final int PERMISSION_REQUEST = 1;
    /**
     * Also divides the screen width to size each cell's height.
     */
    private static final int COLUMNS = 3;
    /**
     * Used when the caller gives no "max_select_count".
     */
    private static final int DEFAULT_MAX = 9;

    /**
     * Replaced only on the UI thread after loading; the adapter and the click handler index into
     * it.
     */
    private final ArrayList<String> mImages = new ArrayList<>();
    /**
     * Kept in pick order, which is the order of the returned paths.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private boolean mMulti;
    private int mMax;
    private int mCellSize;
    private Button mDoneButton;
    private View mEmptyView;
    private BaseAdapter mAdapter;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity);
        Intent intent = getIntent();
        // A missing mode extra reads as 1; any code that SelectModel.fromCode does not map to
        // MULTI gives single mode.
        mMulti = SelectModel.fromCode(intent.getIntExtra("select_count_mode", 1)) == SelectModel.MULTI;
        // A limit of 0 or less becomes 1.
        mMax = Math.max(1, intent.getIntExtra("max_select_count", DEFAULT_MAX));
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        // Defaults are ignored in single mode, where nothing stays selected.
        if (mMulti && defaults != null) {
            // Entries that are not image files (such as a caller's "add" placeholder) are dropped.
            for (String path : defaults) {
                // Duplicates and paths past the limit are dropped; with a limit of 3 and five
                // valid paths, the first three are kept.
                if (path != null && new File(path).isFile() && !mSelected.contains(path)
                        && mSelected.size() < mMax) {
                    mSelected.add(path);
                }
            }
        }
        // Cell height is a third of the screen width; a 1080-pixel-wide screen gives 360-pixel
        // rows.
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        // Cached in memory, turned upright by EXIF data and decoded as RGB_565, which takes half
        // the memory of ARGB_8888.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        findViewById(R.id.photopicker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoneButton = findViewById(R.id.photopicker_done);
        // The done button exists only for multi mode; single mode returns on the tap itself.
        mDoneButton.setVisibility(mMulti ? View.VISIBLE : View.GONE);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(mSelected);
            }
        });
        mEmptyView = findViewById(R.id.photopicker_empty);
        mEmptyView.setVisibility(View.GONE);

        GridView grid = findViewById(R.id.photopicker_grid);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the position indexes mImages directly.
                onImageClick(mImages.get(position));
            }
        });
        // Shows the count of preselected images, e.g. "(2/9)", before any tap.
        updateDoneButton();

        // API 33 and later read images with READ_MEDIA_IMAGES, older releases with
        // READ_EXTERNAL_STORAGE; below API 23 the permission is granted at install, so loading
        // starts at once.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // An empty result, as when the dialog is dismissed, counts as a refusal: a toast and the
        // empty view.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, "无法读取相册", Toast.LENGTH_SHORT).show();
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onImageClick(String path) {
        // Single mode returns the tapped image straight away.
        if (!mMulti) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWithResult(result);
            return;
        }
        // A tap on a chosen image always removes it; a new pick at the limit is refused with a
        // toast and changes nothing.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMax) {
            Toast.makeText(this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDoneButton();
        // Redraws the grid so check marks and dimming follow the change.
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        mDoneButton.setText("完成(" + mSelected.size() + "/" + mMax + ")");
        // Disabled while nothing is chosen, so the button never returns an empty list.
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        // A copy is returned, so the result does not share the activity's list.
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    /** Reads the image list off the main thread, then shows it. */
    private void loadImages() {
        // The MediaStore query runs off the main thread; runOnUiThread brings the result back
        // before any view or list is touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced, not appended, so loading twice does not duplicate
                        // rows.
                        mImages.clear();
                        mImages.addAll(found);
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }, "photo-picker").start();
    }

    /** Paths of the device's images, newest first. */
    private List<String> queryImages() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads only the file path column, newest additions first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are left out.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No readable media store: the grid stays empty.
        } finally {
            // Closed in finally, whether the query succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Layout params are set once when the cell is inflated; reused cells keep the
                // height mCellSize.
                convertView = getLayoutInflater().inflate(R.layout.photopicker_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
            }
            String path = mImages.get(position);
            ImageView image = convertView.findViewById(R.id.photopicker_image);
            ImageView check = convertView.findViewById(R.id.photopicker_check);
            ImageLoader.getInstance().displayImage("file://" + path, image, mOptions);
            boolean chosen = mSelected.contains(path);
            // The check mark shows only in multi mode.
            if (mMulti) {
                check.setVisibility(View.VISIBLE);
                check.setImageResource(chosen ? R.drawable.but_on : R.drawable.but_off);
            } else {
                check.setVisibility(View.GONE);
            }
            // Chosen images are dimmed.
            if (chosen) {
                // The filter is set or cleared on every bind, since a reused cell may carry the
                // previous image's dimming.
                image.setColorFilter(Color.parseColor("#77000000"));
            } else {
                image.setColorFilter(null);
            }
            return convertView;
        }
    }
}
