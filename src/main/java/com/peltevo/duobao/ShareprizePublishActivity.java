/*
 * Lets the user compose a prize-share post for the DuobaoBean passed under "data": a title, a
 * message and images taken from the gallery or the camera. Each picked image is compressed into
 * the app data dir, and its path is appended to mImages, which share_prize_imgs displays.
 * Submitting runs two network steps in order. publishSharePrize uploads mImages and keeps the
 * returned server paths in uploadedImgPath, then shareOrder posts the text with those paths. Once
 * uploadedImgPath is set, a later submit skips the upload and adding images is refused. On success
 * the activity finishes with RESULT_OK.
 */
package com.peltevo.duobao;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.StartLogos;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.BitmapUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.SharePubImagesView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class ShareprizePublishActivity extends AbsFlatTitleActivity implements
		View.OnClickListener {
	DuobaoBean mBean;
	SharePubImagesView share_prize_imgs;
	EditText edit_share_prize_title;
	EditText edit_share_prize_msg;

	/**
	 * Local paths of the compressed images, in the order added. Its size is part of the temp and
	 * output file names, so each added image gets a new file name.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	TextView share_pub_name;
	TextView share_pub_count;
	TextView share_pub_win_no;
	TextView share_pub_open_time;

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		mBean = (DuobaoBean) getIntent().getSerializableExtra("data");
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.shareorder_pub_title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMainContentView(R.layout.shareprize_publishlayout);
		edit_share_prize_title = (EditText) findViewById(R.id.edit_share_prize_title);
		edit_share_prize_msg = (EditText) findViewById(R.id.edit_share_prize_msg);
		share_pub_name = (TextView) findViewById(R.id.share_pub_name);
		share_pub_count = (TextView) findViewById(R.id.share_pub_count);
		share_pub_win_no = (TextView) findViewById(R.id.share_pub_win_no);
		share_pub_open_time = (TextView) findViewById(R.id.share_pub_open_time);
		share_prize_imgs = (SharePubImagesView) findViewById(R.id.share_prize_imgs);
		share_prize_imgs.setOnImageClickListener(this);
		// The list is still empty here. compress hands the same list over again after each
		// attempt.
		share_prize_imgs.setImagePaths(mImages);
		findViewById(R.id.sharetip_gogogo).setOnClickListener(this);

		// Each line is a label followed by a coloured bean value, rendered with Html.fromHtml.
		// mBean is dereferenced directly, so the intent must carry the bean.
		share_pub_name.setText(Html
				.fromHtml(getString(R.string.share_pub_name_colon)
						+ "<font color='#000'>" + mBean.name + "</font>"));
		// The participant count is shown in the accent colour, followed by the person-count unit
		// in black.
		share_pub_count.setText(Html.fromHtml(getString(R.string.takein_curperiod_colon) + "<font color='#eb3a19'>"+mBean.wnum+"</font><font color='#000'>"
				+ getString(R.string.person_count) + "</font>"));
		share_pub_win_no.setText(Html.fromHtml(getString(R.string.lucky_number_colon)
				+ "<font color='#eb3a19'>" + mBean.coder + "</font>"));
		share_pub_open_time.setText(Html
				.fromHtml(getString(R.string.open_time_colon)
						+ "<font color='#000'>" + mBean.getShowOpenTime(this)
						+ "</font>"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_img1:
		case R.id.pub_img2:
		case R.id.pub_img3:
		case R.id.pub_img4:
		case R.id.pub_img5:
			String imagePath = null;
			// The tag gives each slot its role. "add_img" marks the add slot, and any other string
			// is a local image path opened in ShareImageDetailActivity. A null or non-string tag
			// does nothing.
			if (v.getTag() != null && v.getTag() instanceof String) {
				imagePath = (String) v.getTag();
			}
			if ("add_img".equals(imagePath)) {
				// After an upload, uploadedImgPath holds the server copies of the current set, so
				// an image added now would not be in the post.
				if (uploadedImgPath != null && uploadedImgPath.length > 0) {
					YYUtil.toastUser(this, R.string.share_img_uploaded);
					return;
				}
				v.showContextMenu();
			} else if (imagePath != null) {
				Intent datIntent = new Intent();
				datIntent.setClass(this, ShareImageDetailActivity.class);
				datIntent.putExtra("data", imagePath);
				startActivity(datIntent);
			}
			break;
		case R.id.sharetip_gogogo:
			// If an earlier upload succeeded but posting failed, only the post step is retried,
			// reusing the uploaded paths.
			if (uploadedImgPath != null && uploadedImgPath.length > 0) {
				shareOrder();
			} else {
				publishSharePrize();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 上传晒单的图片
	 */
	private void publishSharePrize() {
		// The checks use trimmed lengths and run in order: title 6 to 100 chars, then message 30
		// to 500. The first failure shows a toast and focuses the field. For example, the title
		// "abcde" has length 5 and gives share_title_short.
		String title = edit_share_prize_title.getText().toString().trim();
		String shareText = edit_share_prize_msg.getText().toString().trim();
		if (title.length() < 6) {
			YYUtil.toastUser(this, R.string.share_title_short);
			edit_share_prize_title.requestFocus();
		} else if (title.length() > 100) {
			YYUtil.toastUser(this, R.string.share_title_long);
			edit_share_prize_title.requestFocus();
		} else if (shareText.length() < 30) {
			YYUtil.toastUser(this, R.string.share_msg_short);
			edit_share_prize_msg.requestFocus();
		} else if (shareText.length() > 500) {
			YYUtil.toastUser(this, R.string.share_msg_long);
			edit_share_prize_msg.requestFocus();
		} else if (mImages == null || mImages.size() == 0) {
			YYUtil.toastUser(this, R.string.no_share_img);
		} else {
			// The wait dialog stays open through a successful upload into shareOrder, whose
			// callbacks close it. Otherwise it is closed below.
			WaitingTask.showWait(this);
			NetAdapterC.uploadShareImages(this, mImages,
					new AsyncStringHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							// This becomes true only when the response parses as a success. An
							// empty body closes the dialog with no message, and a parsed error
							// also shows its tip.
							boolean canShareOrder = false;
							YYUtil.err("content " + content);
							if (!TextUtils.isEmpty(content)) {
								StartLogos logos = new StartLogos(content);
								if (logos.isResultSuccess()) {
									// These server-side paths are what shareOrder sends. Keeping
									// them lets a retry skip the upload.
									uploadedImgPath = logos.pics;
									canShareOrder = true;
								} else {
									YYUtil.toastUser(
											ShareprizePublishActivity.this,
											logos.getShowTip(ShareprizePublishActivity.this));
								}
								YYUtil.err("images " + logos);
							}
							if (canShareOrder) {
								shareOrder();
							} else {
								WaitingTask.closeDialog();
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							YYUtil.toastUser(ShareprizePublishActivity.this,
									R.string.network_connect_failed);
							WaitingTask.closeDialog();
						};
					});

		}
	}

	/**
	 * Null until an upload succeeds. When non-empty it switches submit to shareOrder alone and
	 * blocks adding images.
	 */
	private String[] uploadedImgPath = null;

	/**
	 * 提交晒单和相关的图片
	 */
	private void shareOrder() {
		// These are the same text checks as publishSharePrize, because this method is also reached
		// directly from the submit click. The last check looks at uploaded paths, not local ones.
		String title = edit_share_prize_title.getText().toString().trim();
		String shareText = edit_share_prize_msg.getText().toString().trim();
		if (title.length() < 6) {
			YYUtil.toastUser(this, R.string.share_title_short);
			edit_share_prize_title.requestFocus();
		} else if (title.length() > 100) {
			YYUtil.toastUser(this, R.string.share_title_long);
			edit_share_prize_title.requestFocus();
		} else if (shareText.length() < 30) {
			YYUtil.toastUser(this, R.string.share_msg_short);
			edit_share_prize_msg.requestFocus();
		} else if (shareText.length() > 500) {
			YYUtil.toastUser(this, R.string.share_msg_long);
			edit_share_prize_msg.requestFocus();
		} else if (uploadedImgPath == null || uploadedImgPath.length == 0) {
			YYUtil.toastUser(this, R.string.no_share_img);
		} else {
			// The issue and gift ids are turned into strings by concatenating them with "".
			NetAdapterC.orderShare(this, mBean.issueid + "", mBean.giftid + "",
					title, shareText, uploadedImgPath,
					new AsyncStringHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							// This closes the dialog opened in publishSharePrize before the result
							// is examined. An empty body leaves the user on this screen with no
							// message.
							WaitingTask.closeDialog();
							if (!TextUtils.isEmpty(content)) {
								BaseBean bean = new BaseBean(content);
								if (bean.isResultSuccess()) {
									YYUtil.toastUser(
											ShareprizePublishActivity.this,
											R.string.share_order_succ);
									// RESULT_OK goes to SharePrizeTipActivity, which passes it on
									// to its own caller.
									ShareprizePublishActivity.this.setResult(RESULT_OK);
									ShareprizePublishActivity.this.finish();
								} else {
									YYUtil.toastUser(
											ShareprizePublishActivity.this,
											bean.getShowTip(ShareprizePublishActivity.this));
								}
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							YYUtil.toastUser(ShareprizePublishActivity.this,
									R.string.network_connect_failed);
							WaitingTask.closeDialog();
						};
					});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Group 1 with item ids 1 (gallery) and 2 (camera), which onContextItemSelected matches.
		menu.setHeaderTitle(R.string.change_headimg);
		menu.add(1, 1, 0, R.string.gallery);
		menu.add(1, 2, 1, R.string.camera);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 1) {
			if (item.getItemId() == 1) {
				// Any image picker may answer. The returned URI is read in onActivityResult under
				// RequestGallery.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, RequestGallery);

			} else if (item.getItemId() == 2) {
				// The camera writes its photo to this file through EXTRA_OUTPUT. onActivityResult
				// rebuilds the same name, which holds because mBean.issueid and mImages.size() do
				// not change in between.
				File f = getTakeCameraDestSharePubFile();
				if (f != null) {
					Uri uri = Uri.fromFile(f);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, RequestCamera);
				} else {
					YYUtil.toastUser(this, R.string.external_storage_unavaiable);
				}
			}
		}
		// The superclass result is returned even after a choice has been handled here.
		return super.onContextItemSelected(item);
	}

	public static final int RequestGallery = 10099;
	public static final int RequestCamera = 10098;
	public static final int RequestCrop = 100100;

	/**
	 * Returns null when the middle dir is unavailable, which callers report as unavailable
	 * storage. For issueid 123 with 2 images, the string concatenation gives
	 * "share_pub_temp1232.jpg".
	 */
	File getTakeCameraDestSharePubFile() {
		File imageFile = null;
		File middleDir = YYUtil.appMiddleDir(this);
		if (middleDir != null) {
			imageFile = new File(middleDir, "share_pub_temp" + mBean.issueid
					+ mImages.size() + ".jpg");
		}
		return imageFile;
	}

	/**
	 * This is the compressed output file. It has a different prefix from the temp file, so the
	 * source and the output never share a name. The same example gives "share_pub_1232.jpg".
	 */
	File getSharePubImageFile() {
		File imageFile;
		File dataDir = YYUtil.appDataDir(this);
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		imageFile = new File(dataDir, "share_pub_" + mBean.issueid
				+ mImages.size() + ".jpg");
		return imageFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so data is only read after RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestGallery) {
				ContentResolver resolver = this.getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					// The picked image is decoded fully into memory. It is recycled after compress
					// has saved it to the temp file.
					Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(
							resolver, originalUri); // 显得到bitmap图片
					if (originalBitmap != null) {
						compress(originalBitmap, null);
						if (!originalBitmap.isRecycled()) {
							originalBitmap.recycle();
						}
					}
				} catch (FileNotFoundException e) {
					YYUtil.toastUser(this, R.string.select_image_failed);
				} catch (IOException e) {
					YYUtil.toastUser(this, R.string.select_image_failed);
				}
			} else if (requestCode == RequestCamera) {
				// No image has been added since the capture, so this rebuilt name is the file the
				// camera wrote.
				File f = getTakeCameraDestSharePubFile();
				if (f != null && f.exists()) {
					String path = f.getAbsolutePath();
					compress(null, path);
				} else {
					YYUtil.toastUser(this, R.string.select_image_failed);
				}
			}
		}
	}

	/**
	 * @param bitmap
	 * @param sourcePath
	 *            需要压缩的图片文件路径
	 */
	private void compress(Bitmap bitmap, String sourcePath) {
		// Exactly one source is expected: a bitmap from the gallery or a file path from the
		// camera. The bitmap is first saved to the camera temp file so both go through the same
		// file-based compression. Without the app's middle dir there is no temp file, as for the
		// camera.
		if (bitmap != null) {
			File f = getTakeCameraDestSharePubFile();
			if (f == null) {
				YYUtil.toastUser(this, R.string.external_storage_unavaiable);
				return;
			}
			String path = f.getAbsolutePath();// 相机拍出的照片路径
			BitmapUtil.saveBitmap(bitmap, path);
			sourcePath = path;
		}
		// These are the bounds passed to BitmapUtil.compress: width 720, height 960, and a maximum
		// of 200 * 1024 = 204800 bytes.
		float zoomWidth = 720.0f;
		float zoomHeight = 960.0f;
		long fileMaxLen = 200 * 1024;
		String compressResult = BitmapUtil.compress(zoomWidth, zoomHeight,
				fileMaxLen, sourcePath, getSharePubImageFile()
						.getAbsolutePath());

		// A null result means compression failed. No path is added, and no message is shown.
		if (compressResult != null) {
			mImages.add(compressResult);
		}
		share_prize_imgs.setImagePaths(mImages);
	}

}
