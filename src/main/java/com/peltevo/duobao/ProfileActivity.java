/*
 * Shows the logged-in user's profile (id, nickname, address entry and head image) and lets the
 * user replace the head image. Tapping the head area opens a context menu. A gallery pick or
 * camera shot is passed to the system crop intent, and the cropped bitmap is saved as head.jpg in
 * the app data directory and uploaded with NetAdapter.setuserhead. Only on server success is that
 * local file displayed, after its cached copy is evicted. The nickname row opens a change screen
 * whose result updates the row text, and camera shots go to a fixed file that request and result
 * handling both rebuild.
 */
package com.peltevo.duobao;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.BitmapUtil;
import com.peltevo.duobao.util.YYUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class ProfileActivity extends AbsFlatTitleActivity implements View.OnClickListener {

    View mHeadLayout;
    ProfileLineHelper mIDLayoutHelper;
    ProfileLineHelper mNickLayoutHelper;
    ProfileLineHelper mAddrLayoutHelper;

    ImageView mHeadImageView;

    /**
     * Request codes tell onActivityResult which started activity is returning.
     */
    public static final int RequestCamera = 10098;
    public static final int RequestGallery = 10099;
    public static final int RequestCrop = 100100;
    public static final int RequestChangeNick = 100101;

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.profile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no user is logged in, the activity shows a toast and finishes without building any
        // views.
        if (isUserLogined()) {
            addMainContentView(R.layout.profile_layout);
            mHeadLayout = findViewById(R.id.profile_headlayout);
            mHeadImageView = (ImageView) findViewById(R.id.profile_headimgview);
            mIDLayoutHelper = new ProfileLineHelper(this, R.id.profile_idlayout);
            mNickLayoutHelper = new ProfileLineHelper(this, R.id.profile_nicklayout);
            mAddrLayoutHelper = new ProfileLineHelper(this, R.id.profile_addrlayout);

            UserBean bean = NetAdapterC.getUserBean(this);
            YYUtil.err("userBean.getNick(this) " + bean.getNick(this));
            mIDLayoutHelper.titleView.setText(R.string.id);
            // The ID row hides its arrow icon and its click case does nothing, so it is
            // display-only.
            mIDLayoutHelper.moreView.setVisibility(View.GONE);
            // The id shown is the uid taken from the stored passport, not from the user bean.
            mIDLayoutHelper.descView.setText(YYUtil.getUidFromPassPort(NetAdapterC
                    .getPassport(this)));
            mNickLayoutHelper.titleView.setText(R.string.nickname);
            mNickLayoutHelper.descView.setText(bean.getNick(this));
            mAddrLayoutHelper.titleView.setText(R.string.address_manager);
            mAddrLayoutHelper.descView.setText("");

            mHeadLayout.setOnClickListener(this);
            mIDLayoutHelper.layout.setOnClickListener(this);
            mNickLayoutHelper.layout.setOnClickListener(this);
            mAddrLayoutHelper.layout.setOnClickListener(this);
            // Registering the head layout lets showContextMenu in onClick open the gallery/camera
            // menu built in onCreateContextMenu.
            registerForContextMenu(mHeadLayout);

            // At start the head image comes from the bean's logo URL; the local file is only used
            // after an upload succeeds.
            displayHeadImageFromNet(bean.logo);

        } else {
            YYUtil.toastUser(this, R.string.user_not_login);
            finish();
        }
    }

    private void displayHeadImageFromNet(String logo) {
        ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(this);
        DisplayImageOptions options = ImgLoaderUtil.getDefaultCyrcleDisplayOption(this,
                R.drawable.img_blank);
        ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, mHeadImageView, logo, this, 8, options);
    }

    void displayHeadImage() {
        // Does nothing if head.jpg has not been written yet.
        File headImageFile = getUsingHeadImageFile();
        if (headImageFile.exists()) {
            String uri = headImageFile.getAbsolutePath();
            ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(this);
            // The file URI is the same for every new head image, so its disk-cache entry is
            // removed first; otherwise the loader could show the previous image.
            DiskCacheUtils.removeFromCache(ImageDownloader.Scheme.FILE.wrap(uri),
                    imageLoader.getDiskCache());
            DisplayImageOptions options = ImgLoaderUtil.getDefaultCyrcleDisplayOption(this,
                    R.drawable.img_blank);
            ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, mHeadImageView,
                    ImageDownloader.Scheme.FILE.wrap(uri), this, 8, options);
        }
    }

    /**
     * Creates the data directory on demand. The fixed name means each new head image overwrites
     * the previous one.
     */
    File getUsingHeadImageFile() {
        File appdir = YYUtil.appDataDir(this);
        if (!appdir.exists()) {
            appdir.mkdirs();
        }
        return new File(appdir, "head.jpg");
    }

    /**
     * Returns null when YYUtil.appMiddleDir gives no directory, and callers treat that as storage
     * being unavailable.
     */
    File getTakeCameraDestMiddleFile() {
        File middle = YYUtil.appMiddleDir(this);
        if (middle != null) {
            return new File(middle, "middlehead.jpg");
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            // The head area opens the context menu instead of starting an activity directly.
            case R.id.profile_headlayout:
                mHeadLayout.showContextMenu();
                break;
            case R.id.profile_idlayout:
                break;
            case R.id.profile_nicklayout:
                intent.setClass(this, ChangeNickActivity.class);
                this.startActivityForResult(intent, RequestChangeNick);
                break;
            case R.id.profile_addrlayout:
                intent.setClass(this, AddressListActivity.class);
                this.startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items in group 1 with ids 1 (gallery) and 2 (camera); onContextItemSelected matches
        // these exact numbers.
        if (v == mHeadLayout) {
            menu.setHeaderTitle(R.string.change_headimg);
            menu.add(1, 1, 0, R.string.gallery);
            menu.add(1, 2, 1, R.string.camera);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getGroupId();
        if (id == 1) {
            if (item.getItemId() == 1) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RequestGallery);
            } else if (item.getItemId() == 2) {
                File dest = getTakeCameraDestMiddleFile();
                if (dest != null) {
                    
                    // The camera app writes the full image to this file through EXTRA_OUTPUT, and
                    // the RequestCamera result rebuilds the same path to find it.
                    Uri uri = Uri.fromFile(dest);
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(getImageByCamera, RequestCamera);
                    
                } else {
                    YYUtil.toastUser(this, R.string.external_storage_unavaiable);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestGallery) {
                ContentResolver resolver = this.getContentResolver();
                Uri originalUri = data.getData();
                try {
                    // The bitmap is decoded only to check that the picked URI is readable;
                    // cropping then works on the original URI at 200 by 200.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    if (bm != null) {
                        cropImage(originalUri, 200, 200);// 用户返回图片后进行裁剪
                    }
                } catch (FileNotFoundException e) {
                    YYUtil.toastUser(this, R.string.select_image_failed);
                } catch (IOException e) {
                    YYUtil.toastUser(this, R.string.select_image_failed);
                }
            } else if (requestCode == RequestCamera) {
                // The camera result's intent is not read. The existence of the target file is the
                // test of whether a picture was taken.
                File camera = getTakeCameraDestMiddleFile();
                if (camera != null && camera.exists()) {
                    Uri uri = Uri.fromFile(camera);
                    cropImage(uri, 200, 200);
                } else {
                    // 返回后图片不存在
                    YYUtil.toastUser(this, R.string.select_image_failed);
                }
            } else if (requestCode == RequestCrop) {
                // The crop result is first read as a file at the returned URI's path. If that
                // gives nothing, the code falls back to the "data" extra that return-data asks
                // for.
                Uri uri = data.getData();
                Bitmap bitmap = null;
                if (uri != null) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
                if (bitmap == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                }
                if (bitmap != null) {
                    File usingHeadImage = getUsingHeadImageFile();
                    // The file is written before the upload because setuserhead sends the file,
                    // and displayHeadImage later reads it back.
                    BitmapUtil.saveBitmap(bitmap, usingHeadImage.getAbsolutePath());
                    setUserHeadLogo(bitmap, usingHeadImage);
                } else {
                    YYUtil.toastUser(this, R.string.select_image_failed);
                }
            } else if (requestCode == RequestChangeNick) {
                // Only updates the row when the nickname screen returned a "nick" extra.
                if (data != null && data.hasExtra("nick")) {
                    mNickLayoutHelper.descView.setText(data.getStringExtra("nick"));
                }
            }
        }

    }

    /**
     * Shows a wait dialog that both outcomes close. The displayed image is refreshed only when the
     * server reports success, otherwise the server's tip is shown.
     */
    void setUserHeadLogo(Bitmap bitmap, final File file) {
        WaitingTask.showWait(this, R.string.operating_please_wait);
        NetAdapter.setuserhead(this, file, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                WaitingTask.closeDialog();
                BaseBean bean = new BaseBean(content);
                if (bean.isResultSuccess()) {
                    displayHeadImage();
                    YYUtil.toastUser(ProfileActivity.this, R.string.operate_succ);
                } else {
                    YYUtil.toastUser(ProfileActivity.this, bean.getShowTip(ProfileActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                YYUtil.toastUser(ProfileActivity.this, R.string.network_connect_failed);
                WaitingTask.closeDialog();
            }
        });
    }

    /**
     * Asks the system crop activity for a 1:1 JPEG of the given size. With return-data set, it
     * returns the bitmap in the "data" extra that the RequestCrop branch reads.
     */
    public void cropImage(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 输出图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RequestCrop);
    }
}
