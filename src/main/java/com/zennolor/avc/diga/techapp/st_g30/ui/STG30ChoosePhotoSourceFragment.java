/*
 * Lets the user choose where an album-art image comes from, either the photo library or the
 * camera, and turns the chosen picture into a cropped, resized bitmap for the host's Callbacks. A
 * list tap goes through a storage-permission check to doAction, which starts a picker or camera
 * activity. onActivityResult then sends the image to performCrop; a library pick is first copied
 * into the MediaStore on a single background thread by makeCacheAndCrop. The crop result is
 * decoded and shown in STG30ImagePreviewFragment, whose showAlbumArt call comes back here. picUri
 * and mCroppedPhotoUri are written before each external activity starts and read when its result
 * arrives.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_RipingCD_AlbumDetail;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.Constant;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表示したい画像の取得元を選択します。
 * 
 */
public class STG30ChoosePhotoSourceFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        STG30ImagePreviewFragment.Callbacks {
    /**
     * Name of a file under the external storage root that is deleted whenever a crop result
     * arrives.
     */
    private static final String CAPTURED_FILE = "temp";
    /**
     * Request codes that tell onActivityResult which external activity finished; REQUEST_CROP (0)
     * is the third code.
     */
    private static final int REQUEST_TAKE_PHOTO = 10000, REQUEST_FROM_LIBRARY = 10001;
    /**
     * One worker thread, so cache-copy jobs from makeCacheAndCrop run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * FileProvider Uri of the file the crop activity is asked to write. It is the fallback when
     * the crop result Intent carries no data Uri.
     */
    private Uri mCroppedPhotoUri;

    private Button btnCancel;

    private TextView txtTitle;

    private STG30ChoosePhotoSourceAdapter adapter;

    private Callbacks callbacks;

    private static final int REQUEST_CROP = 0;

    /**
     * Camera output Uri, set in doAction just before the camera starts and read when
     * REQUEST_TAKE_PHOTO returns.
     */
    private Uri picUri;

    private UpnpDevice mDevice;

    private ImageButton btnPlaying;

    private QueueManager mQueueManager;

    private Button btnBack;

    /**
     * Not used here except to be copied into each preview fragment created after a crop.
     */
    private String folderApplyAll;

    private Content content;
    private boolean isNotAllFolder;

    /**
     * Read from the arguments; on phones the first track's album title becomes the screen title.
     */
    private G30Response_RipingCD_AlbumDetail ripingCD_AlbumDetail;

    /**
     * Receives the final resized bitmap together with the flag that STG30ImagePreviewFragment
     * hands back.
     */
    public interface Callbacks {
        public void showAlbumArt(Bitmap bmp, boolean isNotAllFolder);

    }

    /**
     * Callbacks and content arrive only through this constructor and are not saved; onCreate
     * discards any instance restored from saved state.
     */
    public STG30ChoosePhotoSourceFragment(Callbacks callbacks, Content content, boolean isNotAllFolder) {
        this.callbacks = callbacks;
        this.content = content;
        this.isNotAllFolder = isNotAllFolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance would lack its constructor-supplied callbacks and content, so it
        // removes itself and skips all setup.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }

        mQueueManager = QueueManager.getInstance();

        Bundle args = getArguments();
        // Without arguments, mDevice and ripingCD_AlbumDetail stay null, but mQueueManager has
        // already been set above.
        if (args == null)
            return;

        if (args.containsKey("arg_device")) {
            mDevice = (UpnpDevice) getArguments().getSerializable(
                    "arg_device");
        }
        if (args.containsKey("arg_ripingcd_album_detail")) {
            ripingCD_AlbumDetail = (G30Response_RipingCD_AlbumDetail) getArguments().getSerializable(
                    "arg_ripingcd_album_detail");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_st_g30_choose_photo_source_phone, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitle = (TextView) view.findViewById(R.id.title_text);
        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
        btnPlaying.setOnClickListener(this);

        Button backButtonMirror;

        backButtonMirror = (Button) view.findViewById(R.id.back_button_phone);
        // btnBack starts as the tablet button; each branch below points it at the button that
        // stays visible, so the click listener and the RIGHT_OF rule use the right one.
        btnBack = (Button) view.findViewById(R.id.back_button);

        BackgroundColorUtility.SetColor(this, txtTitle, R.color.white_theme_text_color);

        // Tablet: hides the phone back button and the now-playing area, and leaves the title
        // empty.
        if (UiUtils.isTablet(getActivity())) {
            backButtonMirror.setVisibility(View.INVISIBLE);
            btnBack = (Button) view.findViewById(R.id.back_button);
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);

            // タイトルの位置を調整
            adjustTitleLayout(txtTitle);

            btnPlaying.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(
                    View.GONE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
            txtTitle.setText("");
        } else {
            // Phone: hides the tablet back button and switches btnBack to the phone one. The title
            // comes from the first ripped track's album, else from content's album.
            btnBack.setVisibility(View.INVISIBLE);
            btnBack = (Button) view.findViewById(R.id.back_button_phone);
            BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
            if (ripingCD_AlbumDetail != null && ripingCD_AlbumDetail.getTrackArray().size() > 0) {
                txtTitle.setText(ripingCD_AlbumDetail.getTrackArray().get(0)
                        .getAlbumTitle());
            } else if (content != null) {
                txtTitle.setText(content.getAlbum());
            }
        }
        btnBack.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTitle
                .getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, btnBack.getId());

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        ListView lst = (ListView) view.findViewById(R.id.content_list);

        // Below API 21 the second entry is removed from the static ITEMS list itself, not from a
        // copy, so the list stays shorter for later users of ITEMS too.
        if (Build.VERSION.SDK_INT < 21) {
            List<STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem> items =
                    STG30ChoosePhotoSourceContent.ITEMS;
            if (items.size() > 1) {
                items.remove(1);
            }
            adapter = new STG30ChoosePhotoSourceAdapter(getActivity(), items);
        } else {
            adapter = new STG30ChoosePhotoSourceAdapter(getActivity(),
                    STG30ChoosePhotoSourceContent.ITEMS);
        }
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(this);

    }

    /**
     * Adds a LEFT_OF rule so the title ends before the mirror button on tablets or the now-playing
     * wrapper on phones.
     */
    private void adjustTitleLayout(TextView txtTitle) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTitle
                .getLayoutParams();

        if (UiUtils.isTablet(getActivity())) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Clicks that UiUtils.isEnabledClick(500) rejects are dropped.
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        switch (v.getId()) {
        // Cancel and both back buttons close this fragment without a result.
        case R.id.btnCancel:
        case R.id.back_button:
        case R.id.back_button_phone:
            FragmentUtil.removeFragment(getActivity(), this);
            break;

        case R.id.playing_button:
            // Opens the playing screen only when the queue has content and the host is
            // SelectSongActivity; otherwise the tap does nothing.
            if (mQueueManager != null && mQueueManager.getContentList() != null
                    && !mQueueManager.getContentList().isEmpty()
                    && getActivity() instanceof SelectSongActivity) {
                ((SelectSongActivity) getActivity()).startPlayingActivity();
            }
            break;

        default:
            break;
        }
    }

    /**
     * スレッドの中からbitmapを取得する
     */
    private static Uri getImageUrlWithAuthority(Context context, Uri uri) {
        // Called off the UI thread. For a Uri with an authority, it decodes the stream into a
        // Bitmap and returns the MediaStore Uri the helper stores it under. It returns null when
        // there is no authority or the stream can't be opened. A stream that doesn't decode gives
        // a null Bitmap, so the helper throws and the exception reaches makeCacheAndCrop. The
        // stream is closed in every case.
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                return writeToTempImageAndGetPathUri(context, bmp);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private static Uri writeToTempImageAndGetPathUri(Context context, Bitmap bmp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The returned Uri comes from MediaStore.Images.Media.insertImage, which stores the bitmap
        // with the title "Title" and returns the new entry's content Uri as a string.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null);
        return Uri.parse(path);
    }

    private void makeCacheAndCrop(final Uri uri) {
        // Copying the image runs on the executor; only performCrop is posted back to the UI
        // thread. Any exception is swallowed, so the crop then never starts and the user sees
        // nothing.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity activity = getActivity();
                    // The fragment may have been detached while the job waited; then nothing is
                    // done.
                    if (activity == null)
                        return;
                    final Uri cacheUri = getImageUrlWithAuthority(activity, uri);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cacheUri can be null when the picked Uri had no authority, and it is
                            // still passed on to the crop intent.
                            performCrop(cacheUri);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera wrote its picture to picUri, so that Uri goes straight to the crop
                // step.
                performCrop(picUri);
            } else if (requestCode == REQUEST_FROM_LIBRARY) {
                Uri selectedImageUri = data.getData();
                // A library pick is copied through the MediaStore on the background thread before
                // cropping.
                makeCacheAndCrop(selectedImageUri);
            }
            // user is returning from cropping the image
            else if (requestCode == REQUEST_CROP) {
                // Crop results are handled only when there is a receiver for the final bitmap.
                if (callbacks != null) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/"
                            + CAPTURED_FILE);
                    if (f.exists()) {
                        f.delete();
                    }
                    Bitmap thePic = null;
                    try {
                        // Bitmap source order: the result Intent's data Uri, then
                        // mCroppedPhotoUri, then a "data" Bitmap extra. If none exists, the result
                        // is logged and dropped and no preview opens.
                        Uri dataUri = data.getData();
                        if (dataUri == null) {
                            dataUri = mCroppedPhotoUri;
                        }
                        if (dataUri == null) {
                            Bundle extras = data.getExtras();
                            // get the cropped bitmap
                            if (extras != null && extras.containsKey("data")) {
                                thePic = extras.getParcelable("data");
                            } else {
                                Log.d("PRDCV",
                                        "Return data Uri of crop action is null");
                                return;
                            }
                        } else {
                            InputStream imageStream = getActivity().getContentResolver()
                                    .openInputStream(dataUri);
                            thePic = BitmapFactory.decodeStream(imageStream);
                        }
                        // The preview gets this fragment as its Callbacks, so accepting the
                        // preview calls showAlbumArt below.
                        STG30ImagePreviewFragment fragment = new STG30ImagePreviewFragment(
                                this, thePic, content, isNotAllFolder);
                        fragment.setFolderApplyAll(folderApplyAll);
                        FragmentUtil.startFragment(getActivity(), fragment, mDevice, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private void performCrop(Uri cacheUri) {
        try {
            final String ERR_STR = Environment.getExternalStorageState();
            // If external storage is not mounted, an error dialog is shown instead of starting the
            // crop.
            if (!Environment.MEDIA_MOUNTED.equals(ERR_STR)) {
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                final String message = activity.getResources().getString(R.string.stg30_err_process);
                if (message == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SimpleDialog dialog = new SimpleDialog(
                                    activity, message, null);
                            dialog.setNotError(false);
                            dialog.setErrorCallback(null);
                            dialog.show(activity.getFragmentManager(), null);
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // Starts the crop activity that handles "com.android.camera.action.CROP", if one
                // is installed.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(cacheUri, "image/*");
                // set crop properties e.g. crop box only
                cropIntent.putExtra("crop", "true");
                // set aspect ratio
                cropIntent.putExtra("aspectX", 1);
                // Together with aspectX, this asks for a square (1:1) crop box.
                cropIntent.putExtra("aspectY", 1);
                // retrieve data on return
                File file = getOutputMediaFile(MEDIA_TYPE_CROP_IMAGE);
                // The authority string has to match a FileProvider declared for the app, or
                // getUriForFile throws.
                mCroppedPhotoUri = FileProvider.getUriForFile(
                        getActivity(),
                        "com.zennolor.avc.diga.techapp",
                        file);

                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedPhotoUri);
                cropIntent.putExtra("noFaceDetection", true);

                // The grant flags apply to the Intent data and ClipData, not to extras. The output
                // Uri is also set as ClipData so the crop app may write to it.
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cropIntent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT,
                        mCroppedPhotoUri));
                // Asks the crop screen for landscape on tablets and portrait on phones.
                if (UiUtils.isTablet(getActivity())) {
                    cropIntent.putExtra("android.intent.extra.screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    cropIntent.putExtra("android.intent.extra.screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                startActivityForResult(cropIntent, REQUEST_CROP);
            }
        }
        // respond to users whose devices do not support the crop action

        catch (ActivityNotFoundException anfe) {
            // No app handles the crop action; only a stack trace is printed. Other exceptions are
            // dropped silently.
            anfe.printStackTrace();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UiUtils.isEnabledClick(500)) {
            return;
        }

        STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem item =
                (STG30ChoosePhotoSourceContent.STG30ChoosePhotoSourceItem) parent
                        .getItemAtPosition(position);
        // On API 23+ without storage permission, the item's enum ordinal is used as the request
        // code. For example, ordinal 1 gives request code 1, and onRequestPermissionsResult maps
        // it back with values()[1].
        if (Build.VERSION.SDK_INT >= 23
                && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    item.id.ordinal());

        } else {
            doAction(item.id);
        }
    }

    @Override
    public void showAlbumArt(Bitmap bmp, boolean isChangeTheme) {
        // Removes itself before forwarding, and passes its isChangeTheme argument on as the
        // callback's isNotAllFolder parameter.
        FragmentUtil.removeFragment(getActivity(), this);
        if (callbacks != null)
            callbacks.showAlbumArt(resizeImage(bmp, Constant.IMAGE_SIZE_LIMIT, false), isChangeTheme);
    }

    @Override
    public void onRequestPermissionsResult(int index, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a denial, or an index outside the enum, does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (index < STG30ChoosePhotoSourceContent.MenuItem.values().length) {
                doAction(STG30ChoosePhotoSourceContent.MenuItem.values()[index]);
            }
        }
    }

    /**
     * Scales the bitmap down by one factor so both sides fit within maxLength, then re-encodes it
     * as JPEG at quality 100 through STG30Util.codec. For 2000x1000 with maxLength 500: kw=0.25,
     * kh=0.5, kc=0.25, so the result is 500x250. Smaller images keep their size but are still
     * re-encoded, and null returns null.
     */
    public static Bitmap resizeImage(Bitmap bt, float maxLength, boolean isFilter) {
        if (bt == null)
            return null;
        // リサイズ
        float width = bt.getWidth();
        float height = bt.getHeight();
        if (width > maxLength || height > maxLength) {
            float kw = maxLength / width;
            float kh = maxLength / height;
            float kc = Math.min(kw, kh);
            int dstW = Math.round(width * kc);
            int dstH = Math.round(height * kc);
            bt = Bitmap.createScaledBitmap(bt, dstW, dstH, isFilter);
        }
        // フォーマット変換
        return STG30Util.codec(bt, Bitmap.CompressFormat.JPEG, 100);
    }

    private void doAction(STG30ChoosePhotoSourceContent.MenuItem selected) {
        switch (selected) {
        case FROM_LIBRARY:
            // Picks from the external image collection; the result arrives as
            // REQUEST_FROM_LIBRARY.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_FROM_LIBRARY);
            break;
        case TAKE_PHOTO:
            try {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Passes 2250000 as the capture size-limit extra.
                takePicture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2250000);
                if (UiUtils.isTablet(getActivity())) {
                    takePicture.putExtra("android.intent.extra.screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    takePicture.putExtra("android.intent.extra.screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                File path = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                // When the folder can't be created, the camera is not started and the tap gives no
                // feedback.
                if (path != null) {
                    // picUri is stored before launching so the REQUEST_TAKE_PHOTO result can find
                    // the picture the camera wrote.
                    picUri = FileProvider.getUriForFile(getActivity(),
                            "com.zennolor.avc.diga.techapp", path);

                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

                    takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePicture.setClipData(ClipData.newRawUri(
                            MediaStore.EXTRA_OUTPUT,
                            picUri));
                    startActivityForResult(takePicture, REQUEST_TAKE_PHOTO);
                }
            } catch (ActivityNotFoundException anfe) {
            }
            break;
        default:
            break;
        }

    }

    private static final int MEDIA_TYPE_IMAGE = 1;

    private static final int MEDIA_TYPE_CROP_IMAGE = 2;

    /**
     * Only builds a path, without creating the file, in the app's external Pictures folder under a
     * subfolder named after the package. It returns null if that folder can't be made or the type
     * is unknown. Camera files are named "IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".png", so
     * two captures within one second share a name. Crop files use the current epoch milliseconds
     * plus ".jpeg".
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(getActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), getActivity().getPackageName()
        );
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".png");
        } else if (type == MEDIA_TYPE_CROP_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    System.currentTimeMillis() + ".jpeg");
        } else {
            return null;
        }

        return mediaFile;
    }

    public String getFolderApplyAll() {
        return folderApplyAll;
    }

    /**
     * Set before a crop finishes, because the value is copied into the preview fragment when the
     * crop result arrives.
     */
    public void setFolderApplyAll(String folderApplyAll) {
        this.folderApplyAll = folderApplyAll;
    }

}
