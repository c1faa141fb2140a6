/*
 * Builds a list of up to eight image paths from the camera or the album and shows it as a grid
 * whose last cell adds a picture. A tap on that cell starts the inherited takePhoto or pickPhoto,
 * the result is appended in onActivityResult, and a long press removes a picture. Tapping back or
 * confirm returns the list to the caller with result code 88888.
 */
package com.quanotra.community.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPUtils;

import java.util.ArrayList;

public class ImageUploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private TextView tv_title;
	/**
	 * Picture count shown in the title; it is kept beside dataList, raised on each added picture
	 * and lowered on each removal.
	 */
	private int uploadFileCount;
	private int uploadMaxCount = 8;
	private boolean isCamera;
	private ArrayList<String> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_upload);
		// Position 0 from the caller's dialog means camera; any other value means album.
		isCamera = getIntent().getIntExtra("position", 0) == 0 ? true : false;
		dataList = getIntent().getStringArrayListExtra("dataList");
		if (dataList == null)
			dataList = new ArrayList<String>();
		initViews();
	}

	private void initViews() {
		tv_title = $TextView(R.id.id_title_center);
		uploadFileCount = dataList.size();
		tv_title.setText(uploadFileCount + "张");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		GridViewViewForScrollView gridView = findViewById(R.id.gv_image_upload);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		$Button(R.id.but_queding).setOnClickListener(this);
	}
	
	/**
	 * Counts one cell more than the list so the final position is always the add button.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		// 最后一格为添加图片按钮
		@Override
		public int getCount() {
			return dataList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv_image;
			if (convertView == null) {
				iv_image = new ImageView(ImageUploadActivity.this);
				// Cells are square at a quarter of the screen width; recycled views are reused and
				// only their image is changed.
				iv_image.setLayoutParams(new AbsListView.LayoutParams(APPUtils.getWidth(ImageUploadActivity.this) / 4, APPUtils.getWidth(ImageUploadActivity.this) / 4));
				iv_image.setAdjustViewBounds(false);
				iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv_image.setPadding(8, 0, 8, 8);
				convertView = iv_image;
			} else
				iv_image = (ImageView) convertView;
			// Thumbnails are decoded at about a third of the screen width, slightly larger than
			// the cell, and cropped to fill it.
			if (position == dataList.size())
				iv_image.setImageResource(R.drawable.post_message);
			else
				iv_image.setImageBitmap(APPUtils.getImageThumbnail(dataList.get(position), APPUtils.getWidth(ImageUploadActivity.this) / 3 - 5,
						APPUtils.getWidth(ImageUploadActivity.this) / 3));
			return convertView;
		}
	};

	/**
	 * Both the back button and the confirm button land here, so leaving the screen either way
	 * returns the current list.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("dataList", dataList);
		setResult(88888, intent);
		finish();
	}

	/**
	 * Only a successful result for SELECT_IMAGE_RESULT_CODE adds a picture; cancelled picks leave
	 * the count and list unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE_RESULT_CODE) {
			uploadFileCount++;
			String imagePath;
			// A content URI from the album is resolved to a file path, first trying a MediaStore
			// query and falling back to APPUtils.getUri when it yields no cursor. A result with no
			// URI uses mImagePath from the base class.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = resolver.query(uri, proj, null, null, null);
				if (cursor == null) {
					uri = APPUtils.getUri(this, data);
				}
				imagePath = APPUtils.getFilePathByFileUri(this, uri);
			} else
				imagePath = mImagePath;
			dataList.add(imagePath);
			tv_title.setText(uploadFileCount + "张");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the add cell reacts, and only while fewer than eight pictures are held; taps on
	 * existing pictures do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == dataList.size() && uploadFileCount < uploadMaxCount) {
			if (isCamera)
				takePhoto();
			else
				pickPhoto();
		}
	}

	/**
	 * Returning true consumes the long press, so the item click does not fire afterwards; the add
	 * cell cannot be removed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != dataList.size()) {
			uploadFileCount--;
			tv_title.setText(uploadFileCount + "张");
			dataList.remove(position);
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}
