/*
 * Lets the user attach photos to an answer in a bottom sheet, uploading each photo soon after it
 * is picked and later submitting the collected server file ids as a new answer or an edit. A
 * camera shot or gallery pick comes back through onActivityResult to onImageAdd and uploadImage. A
 * successful upload appends the returned id to fileIdList and the URI to answerImageUris, two
 * index-aligned lists shown in the grid. Submit, remove and edit-load go through AddMainsAnswer,
 * SubmitEditAnswer, DeleteUploadFile and GetEditAnswerFiles, while the host
 * MainsQuestionDetailActivity holds the shared mode, answerMode and uriFileNameMap. Network
 * callbacks post view changes back with runOnUiThread and report failures through recordError.
 */
package com.tordero.iasprep.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.adapter.mainsquestions.SubmitAnswerImagesAdapter;
import com.tordero.iasprep.interfaces.ImageRemoveListener;
import com.tordero.iasprep.model.mainsquestions.MainsEditAnswer;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageRemoveListener so that a grid position can be removed through onImageRemove. The
 * three action buttons are made unclickable while an upload or submit is in flight and are
 * switched back on from the request callbacks.
 */
public class UploadFragment extends BottomSheetDialogFragment implements ImageRemoveListener {

    private static String TAG = UploadFragment.class.getSimpleName();

    /**
     * Shared by getInstance, so every caller gets the same fragment object; its view fields are
     * reassigned whenever onCreateView runs again.
     */
    private static UploadFragment uploadFragmentInstance=null;
    LinearLayout uploadOptionLayout,answerSubmitLayout;
    RelativeLayout uploadFilesLayout, openCameraLayout,cancelLayout,addMoreLayout,submitAnswerLayout,uploadLayout;
    /**
     * imagePath holds the local file path most recently resolved for upload and is what the upload
     * retry dialog resends. answer_id is set by loadEditAnswer and forms part of the edit submit
     * URL.
     */
    String imagePath,answer_id;
    /**
     * answerImageUris backs the image grid and must stay index-aligned with fileIdList.
     * compressedAnswerImageUris is filled only by the two compress methods and is emptied by
     * cancel.
     */
    ArrayList<Uri> compressedAnswerImageUris,answerImageUris;
    /**
     * Server file ids in upload order. They are sent as the list's toString form, so ids 12 and 15
     * travel as the single value [12, 15].
     */
    ArrayList<String> fileIdList;
    CustomTextView txtFilesSelected;
    String fileId;
    ProgressBar pbSubmitAnswer;
    /**
     * Public flag raised when an upload or submit starts and lowered in its callbacks, including
     * the failure paths.
     */
    public Boolean isImageUploading=false;
    /**
     * imageUri is the latest URI given to onImageAdd, and the upload success handler appends
     * whatever it holds when the response arrives. clickedPictureUri and clickedPictureName are
     * fixed by openCameraIntent before the camera starts and are read back in onActivityResult.
     */
    Uri imageUri,clickedPictureUri;
    String clickedPictureName;

    /**
     * URIs waiting for upload; the camera path uploads everything here after its delay and then
     * empties the list.
     */
    ArrayList<Uri> uploadImageUris;
    RecyclerView rvAnswerImages;
    SubmitAnswerImagesAdapter answerImagesAdapter;
    /**
     * Host cast in onAttach. It holds mode, answerMode, ID, answerId and uriFileNameMap, which
     * this fragment reads and writes.
     */
    MainsQuestionDetailActivity activity;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static UploadFragment getInstance(String fragType) {
        if (uploadFragmentInstance == null) {
            uploadFragmentInstance = new UploadFragment();
        }
        return uploadFragmentInstance;
    }

    public UploadFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflates without attaching to the container, because the fragment framework attaches the
        // returned view itself, then wires views and listeners.
        View contentView = inflater.inflate(R.layout.fragment_upload_answer, container, false);
        setupUpload(contentView);

        return contentView;
    }

    private void setupUpload(View contentView) {

        //This is the one choose layout
        uploadOptionLayout = (LinearLayout) contentView.findViewById(R.id.uploadOptionLayout);
        uploadFilesLayout = (RelativeLayout) contentView.findViewById(R.id.uploadFilesLayout);
        openCameraLayout = (RelativeLayout) contentView.findViewById(R.id.openCameraLayout);

        //This is multiple file choose and submit layout
        answerSubmitLayout = (LinearLayout) contentView.findViewById(R.id.answerSubmitLayout);
        txtFilesSelected = (CustomTextView) contentView.findViewById(R.id.txtFilesSelected);
        addMoreLayout = (RelativeLayout) contentView.findViewById(R.id.addMoreLayout);
        rvAnswerImages = (RecyclerView) contentView.findViewById(R.id.rvAnswerImages);
        submitAnswerLayout = (RelativeLayout) contentView.findViewById(R.id.submitAnswerLayout);
        cancelLayout = (RelativeLayout) contentView.findViewById(R.id.cancelLayout);

        pbSubmitAnswer = (ProgressBar) contentView.findViewById(R.id.pbSubmitAnswer);
        uploadLayout = (RelativeLayout) contentView.findViewById(R.id.uploadLayout);

        // Raises the spinner above its siblings in the same parent so the grid and buttons do not
        // cover it.
        pbSubmitAnswer.bringToFront();

        // An empty path means nothing has been resolved yet; onImageAdd tests for it before
        // uploading.
        imagePath="";

        // Fresh lists on every view creation, so images from an earlier showing of the shared
        // instance are dropped.
        answerImageUris = new ArrayList<Uri>() ;
        compressedAnswerImageUris = new ArrayList<Uri>() ;
        fileIdList = new ArrayList<String>();
        uploadImageUris = new ArrayList<>();

        answerImagesAdapter = new SubmitAnswerImagesAdapter(getContext(),answerImageUris,this,this);
        rvAnswerImages.setLayoutManager(new GridLayoutManager(getContext(),4));
        // With no item animator, notifyDataSetChanged redraws the grid without change animations.
        rvAnswerImages.setItemAnimator(null);
        rvAnswerImages.setAdapter(answerImagesAdapter);

        // The choice layout starts hidden, and both choice handlers hide it again and show the
        // submit layout.
        uploadOptionLayout.setVisibility(View.GONE);

        // The permission check and picker launch come before the layout switch, so the submit
        // layout shows even when a permission prompt appears instead of the picker.
        uploadFilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndOpenGallery();
                uploadOptionLayout.setVisibility(View.GONE);
                answerSubmitLayout.setVisibility(View.VISIBLE);
            }
        });


        openCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndOpenCamera();
                uploadOptionLayout.setVisibility(View.GONE);
                answerSubmitLayout.setVisibility(View.VISIBLE);
            }
        });

        // Add more reopens the source picked last, stored in activity.mode. The camera permission
        // is checked before storage, with one prompt per tap, and a mode other than CAMERA or
        // GALLERY does nothing.
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity)(getActivity())).isCameraPermissionGranted()) {
                    ((BaseActivity)(getActivity())).askCameraPermission();
                } else if (!((BaseActivity)(getActivity())).isPermissionGranted()) {
                    ((BaseActivity)(getActivity())).askPermission();
                } else if(activity.mode.equals("CAMERA")) {
                    openCameraIntent();
                } else if (activity.mode.equals("GALLERY")) {
                    openGalleryIntent();
                }


            }
        });

        // Cancel resets only local state: the three lists are emptied and the sheet is dismissed,
        // and no delete request is sent for files already uploaded.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Answer URI "+answerImageUris.size());
                answerImageUris.clear();
                compressedAnswerImageUris.clear();
                fileIdList.clear();
                answerImagesAdapter.notifyDataSetChanged();
                // Shows 0 here, since the list was just cleared.
                txtFilesSelected.setText("Images Added : "+answerImageUris.size());
                answerSubmitLayout.setVisibility(View.GONE);
                uploadOptionLayout.setVisibility(View.GONE);

                dismiss();
            }
        });

        submitAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"image size ="+answerImageUris.size());

                // Edit needs at least one id and one grid image, while a new answer needs only an
                // id. For example, an edit whose images were all removed shows the toast and sends
                // nothing.
                if (activity.answerMode.equals("EDIT")){
                    if (fileIdList.size()>0 && answerImageUris.size()>0) {
                        new SubmitEditAnswer().execute();
                    } else{
                        // Click handlers already run on the UI thread, so runOnUiThread runs this
                        // toast at once.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Please upload atleast 1 image",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    if (fileIdList.size()>0) {
                        new AddMainsAnswer().execute();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Please upload atleast 1 image",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * The camera needs both the camera permission and the storage permission. A missing one is
     * requested and the method returns without opening anything, so the user taps again after
     * granting. The mode is stored only when the camera actually opens, and add more later reuses
     * it.
     */
    private void checkPermissionsAndOpenCamera() {
        if (!((BaseActivity)(getContext())).isCameraPermissionGranted()) {
            ((BaseActivity)(getContext())).askCameraPermission();
        } else if (!((BaseActivity)(getContext())).isPermissionGranted()) {
            ((BaseActivity)(getContext())).askPermission();
        } else {
            activity.mode = "CAMERA";
            openCameraIntent();
        }
    }

    /**
     * The gallery needs only the storage permission; mode is set to GALLERY just before the picker
     * opens.
     */
    private void checkPermissionsAndOpenGallery() {
        if (!((BaseActivity)(getContext())).isPermissionGranted()) {
            ((BaseActivity)(getContext())).askPermission();
        } else {
            activity.mode = "GALLERY";
            openGalleryIntent();
        }
    }

    /**
     * Launches the camera to write a full-size JPEG into the public Pictures directory under a
     * timestamped name. It passes a FileProvider content URI so the camera app can write there,
     * and the result returns to onActivityResult with request code 101.
     */
    public void openCameraIntent() {
        try {
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // This is the shared Pictures folder, the same one that compressCameraImages and
            // onImageAdd rebuild paths from.
            File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            clickedPictureName = getPictureName();
            Log.d(TAG,"open camera -"+clickedPictureName);
            File picture = new File(picDirectory, clickedPictureName);
            // The authority must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws and the empty catch leaves the sheet unchanged.
            clickedPictureUri = FileProvider.getUriForFile(getContext(),"com.tordero.iasprep.fileprovider",picture);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, clickedPictureUri);
            startActivityForResult(pictureIntent, 101);
        } catch (Exception e) {

        }
    }

    private void openGalleryIntent() {
        try {
            // Gallery pick, answered in onActivityResult with request code 100; a launch failure
            // is swallowed.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select File"), 100);
        } catch(Exception e) {

        }
    }

    public String getPictureName() {
        // The timestamp has one-second resolution, so two shots taken within the same second get
        // the same name and the second file replaces the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date());
        return "IMG_" + timestamp + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG,"on Activity -"+requestCode+" - "+resultCode);
        // On camera success the result intent is not read, because the image location was fixed
        // before launch. The map entry is added after onImageAdd returns, which still works
        // because onImageAdd reads the map only once its delayed runnable fires.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Log.d(TAG,"open camera -"+clickedPictureUri);
            onImageAdd(clickedPictureUri);
            activity.uriFileNameMap.put(clickedPictureUri,clickedPictureName);
        } else if (requestCode == 100) {
            try {
                Log.d("UploadFragment","Image ="+data);
                Uri selectedFileUri = data.getData();

                onImageAdd(selectedFileUri);

            } catch (Exception e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"Unexpected Error occurred while Processing file. Please contact Customer Care");
                        e.printStackTrace();
                    }
                });
            }
        } else {

            // Reached for a cancelled camera shot or any other request code.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),"Nothing selected to Upload",Toast.LENGTH_SHORT).show();
                }
            });
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rotates each grid image by the EXIF orientation of its camera file and stores the result as
     * a new MediaStore image, whose URI goes to compressedAnswerImageUris. An IOException stops
     * the loop, and the images done so far are kept.
     */
    public void compressCameraImages(){
        try {
            for (Uri imageUri:answerImageUris) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                // EXIF is read from the camera file in Pictures, found by the name that
                // uriFileNameMap holds for this URI.
                ExifInterface exifInterface = new ExifInterface(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + activity.uriFileNameMap.get(imageUri));
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                Matrix matrix = new Matrix();


                // ROTATE_90 and FLIP_HORIZONTAL add 90 degrees and ROTATE_180 adds 180. NORMAL
                // adds a full 360-degree turn, which leaves pixels in place, and any other value
                // leaves the matrix as identity.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.preRotate(90);
                } else if  (orientation == ExifInterface.ORIENTATION_NORMAL){
                    matrix.preRotate(360);
                } else if  (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                    matrix.preRotate(180);
                } else if  (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL){
                    matrix.preRotate(90);
                }

                // Applies the matrix over the whole bitmap with filtering. A 90-degree turn swaps
                // width and height, so a 4000x3000 image becomes 3000x4000.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // insertImage adds the bitmap to the shared image store and returns the new
                // entry's URI as a string, or null when the insert fails.
                String compAnswerImagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),rotatedBitmap,"Title","abcd");
                Uri uri2 = Uri.parse(compAnswerImagePath);

                String uriString = compAnswerImagePath.replace("content:/","");
                Bitmap fileBitmap = loadImageBitmap(getContext(),activity.uriFileNameMap.get(imageUri));
                Log.d("UploadFragment","CAMERA2 -"+compAnswerImagePath+" :: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
                compressedAnswerImageUris.add(uri2);

                File fullPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());

                boolean fileExists = new File(fullPath,activity.uriFileNameMap.get(imageUri)).exists();
            }
        } catch (IOException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                    Log.d(TAG,"Exception = "+e.getMessage());
                }
            });
        }
    }
    /**
     * Reads from the app's private files directory through openFileInput, not from Pictures, and
     * returns null when the file is missing or unreadable.
     */
    public Bitmap loadImageBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = getActivity().openFileInput(fileName);
            bitmap      = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"File bitmap = "+bitmap);
        return bitmap;

    }

    /**
     * Does the same rotation and MediaStore copy as compressCameraImages, but reads EXIF from the
     * path that getRealPathFromURI resolves, which also overwrites imagePath for each image.
     */
    public void compressGalleryImages(){
        try {
            for (Uri imageUri:answerImageUris) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                ExifInterface exifInterface = new ExifInterface(getRealPathFromURI(imageUri));
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.preRotate(90);
                } else if  (orientation == ExifInterface.ORIENTATION_NORMAL){
                    matrix.preRotate(360);
                } else if  (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                    matrix.preRotate(180);
                } else if  (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL){
                    matrix.preRotate(90);
                }

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                String compAnswerImagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),rotatedBitmap,"Title","abcd");
                Uri uri2 = Uri.parse(compAnswerImagePath);
                compressedAnswerImageUris.add(uri2);
            }
        } catch (IOException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });

        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must be MainsQuestionDetailActivity, or this cast throws ClassCastException
        // when the sheet attaches; every mode and answer-mode check reads this field.
        activity = (MainsQuestionDetailActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onImageRemove(int position) {
        // The guard stops an out-of-range position from throwing, and the count is refreshed
        // either way. The URI, its file-name map entry and the file id are all removed at the same
        // index, which relies on the two lists being aligned. The removed id is kept in fileId,
        // which DeleteUploadFile sends to remove the file from the server.
        if (position <= answerImageUris.size()-1) {
            activity.uriFileNameMap.remove(answerImageUris.get(position));
            answerImageUris.remove(position);
            if (fileIdList.size()>0) {
                fileId = fileIdList.get(position);
                fileIdList.remove(position);
                new DeleteUploadFile().execute();
            }

        }
        answerImagesAdapter.notifyDataSetChanged();
        txtFilesSelected.setText("Images Added : "+answerImageUris.size());
    }

    /**
     * Starts the upload of one newly picked image. The three buttons are disabled first and are
     * re-enabled by the upload callbacks, or by the gallery branch when no path is found. The URI
     * is not added to the grid here; uploadImage's success handler adds it.
     */
    public void onImageAdd(Uri imageUri) {

        try {
            addMoreLayout.setClickable(false);
            submitAnswerLayout.setClickable(false);
            cancelLayout.setClickable(false);

            // Queued in both modes, but only the camera runnable reads and empties this list.
            uploadImageUris.add(imageUri);

            this.imageUri = imageUri;
            Log.d("UploadFragment","On Image Add -"+imageUri);
            // The branch follows activity.mode, which was set when the camera or gallery was last
            // opened, not the kind of URI.
            if (activity.mode.equals("CAMERA")) {

                pbSubmitAnswer.setVisibility(View.VISIBLE);
                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread, so uploadImage runs there after a fixed 8000 ms wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (Uri uri:uploadImageUris) {
                            File picDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            picDirectory.mkdirs();
                            // Rebuilds the camera file path from the Pictures directory and the
                            // name stored in uriFileNameMap.
                            imagePath = picDirectory + File.separator + activity.uriFileNameMap.get(uri);
                            Log.d("UploadFragment","CAMERA -"+imagePath);
                            if (!imagePath.equals("")) {
                                uploadImage(imagePath);
                            }

                        }
                        // Cleared after the loop. If two shots are taken three seconds apart, both
                        // URIs are queued, the first runnable uploads both and empties the list,
                        // and the second runnable finds nothing.
                        uploadImageUris.clear();

                    }
                }, 8000);


            } else if (activity.mode.equals("GALLERY")) {
                // Reset first so a path from an earlier pick is never reused. When the lookup
                // throws, imagePath stays empty and the else branch re-enables the buttons.
                imagePath = "";
                // sets imagePath as a side effect
                getRealPathFromURI(imageUri);
                pbSubmitAnswer.setVisibility(View.VISIBLE);
                // imagePath can also be null when the DATA column is empty for this row.
                if (imagePath != null && !imagePath.equals("")) {
                    uploadImage(imagePath);
                } else {
                    pbSubmitAnswer.setVisibility(View.GONE);
                    addMoreLayout.setClickable(true);
                    submitAnswerLayout.setClickable(true);
                    cancelLayout.setClickable(true);
                }

            }

        } catch (Exception e) {
            // Any exception here is reported through recordError with its message only.
            recordError("On Image Add",e.getMessage(),"");

        }
    }

    /**
     * Resolves a content URI to a filesystem path by reading the MediaStore DATA column of the
     * first row; loadInBackground runs the query synchronously on the calling thread. On any
     * failure, such as no row or no cursor, it reports the error and returns null. The cursor is
     * closed in every case.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            CursorLoader loader = new CursorLoader(getContext(), contentUri, proj, null, null, null);
            cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Stored in imagePath as well as returned, and onImageAdd's gallery branch depends on
            // this.
            imagePath = cursor.getString(column_index);
            return cursor.getString(column_index);
        } catch (Exception e) {
            recordError("Get Real Path From URI",e.getMessage(),"");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Uploads one local image as a multipart form with the saved bearer token, using the older
     * com.squareup.okhttp client. The call is asynchronous: the method returns right after
     * enqueueing, and the callbacks run on a background thread and post view changes through
     * runOnUiThread.
     */
    private void uploadImage(String sourceImageFile) {
        try {
            // Raised before anything else, so the flag is set even if a step below throws; the
            // catch lowers it again.
            isImageUploading = true;
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),"Image is uploading....Please wait!",Toast.LENGTH_LONG).show();
                    }
                });


            final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

            final File sourceFile = new File(sourceImageFile);

            pbSubmitAnswer.setVisibility(View.VISIBLE);

            // decodeFile returns null for a missing or undecodable file, which makes compress
            // throw; the outer catch then re-enables the buttons and reports the error.
            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(sourceFile));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 70, so the uploaded bytes come from this copy and not
            // from the original file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);


            // Takes the text after the last slash: /sdcard/Pictures/a.jpg gives a.jpg. A path with
            // no slash gives lastIndexOf -1 plus 1, which is 0, so the whole string is used.
            String sourceImageName = sourceImageFile.substring(sourceImageFile.lastIndexOf("/")+1);
            Log.d("TAG","File...::::"+sourceFile + " : " +sourceFile.exists() + " : "+ sourceImageName+" : "+sourceImageFile);

            // One form part named file, carrying the re-encoded bytes as image/jpeg under the
            // original file name.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("file", sourceImageName, RequestBody.create(MEDIA_TYPE_JPEG, out.toByteArray()))
                    .build();


            Log.d(TAG,"URL -"+"https://exam-portal.example/api/upload-file/?resize-image=True");
            Request request = new Request.Builder()
                    .url("https://exam-portal.example/api/upload-file/")
                    .header("Authorization", "Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(requestBody)
                    .build();


            // A new client for each upload, each with 60-second connect, read and write timeouts
            // and retry on connection failure.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(60, TimeUnit.SECONDS);
            client.setReadTimeout(60, TimeUnit.SECONDS);
            client.setWriteTimeout(60, TimeUnit.SECONDS);
            client.setRetryOnConnectionFailure(true);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    // Acts only while the fragment is still attached. The disconnect toast goes
                    // through the host, and the buttons are re-enabled.
                    if (getActivity() != null) {
                        isImageUploading = false;
                        Log.e("TAG", "Request Failure - " + e.getMessage());
                        recordError("Upload Answer "+sourceImageFile,e.getMessage(),"https://exam-portal.example/api/upload-file/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)(getActivity())).showToast(true, getResources().getString(R.string.disonnectmessage));
                                pbSubmitAnswer.setVisibility(View.GONE);
                                addMoreLayout.setClickable(true);
                                submitAnswerLayout.setClickable(true);
                                cancelLayout.setClickable(true);

                            }
                        });
                    }

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for every branch
                    // below.
                    final String responseString = response.body().string();
                    Log.e("TAG", "Response = " + responseString);
                    // Lowered for every status code before branching.
                    isImageUploading = false;

                    // On success, file_id is appended to fileIdList and imageUri to
                    // answerImageUris in the same step, which keeps the two lists aligned. A body
                    // without file_id adds to neither list.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pbSubmitAnswer.setVisibility(View.GONE);
                                    addMoreLayout.setClickable(true);
                                    submitAnswerLayout.setClickable(true);
                                    if (activity.answerMode.equals("EDIT")) {
                                        cancelLayout.setClickable(true);
                                    } else {
                                        cancelLayout.setClickable(true);
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String file_id = jsonObject.getString("file_id");

                                        fileIdList.add(file_id);
                                        answerImageUris.add(imageUri);
                                        answerImagesAdapter.notifyDataSetChanged();
                                        txtFilesSelected.setText("Images Added : "+answerImageUris.size());
                                        Log.d(TAG,"File list size -"+fileIdList.size());
                                        ((BaseActivity)(getActivity())).showToast(true,"File Uploaded Successfully");

                                    } catch (JSONException e) {
                                        recordError("Upload Answer "+sourceImageFile,e.getMessage(),"https://exam-portal.example/api/upload-file/");
                                        ((BaseActivity)(getActivity())).showToast(true,"Error while uploading file");
                                        Log.d(TAG,"Error while Uploading -"+e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else if (response.code() == 401) {
                        // On an expired session the host is captured once, its progress bar is
                        // hidden, and the login screen is started with the flags from
                        // setIntentFlag.
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity)(host)).hideProgressBar();
                            Intent loginIntent = new Intent(host, LoginActivity.class);
                            ((BaseActivity)(host)).setIntentFlag(loginIntent);
                            host.startActivity(loginIntent);
                        }
                    } else if (getActivity() != null) {
                        // Any other status re-enables the buttons and reports the raw body.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbSubmitAnswer.setVisibility(View.GONE);
                                addMoreLayout.setClickable(true);
                                submitAnswerLayout.setClickable(true);
                                cancelLayout.setClickable(true);
                            }
                        });
                        recordError("Upload Answer "+sourceImageFile,responseString,"https://exam-portal.example/api/upload-file/");
                        Log.e(TAG, "Error while Uploading - " + responseString);
                        ((BaseActivity)(getActivity())).showToast(true, "Error while Uploading. Please upload Again.");
                    }
                }
            });
        } catch (Exception e) {
            // Reached for errors thrown before the request is queued, such as a failed decode.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isImageUploading = false;
                        pbSubmitAnswer.setVisibility(View.GONE);
                        addMoreLayout.setClickable(true);
                        submitAnswerLayout.setClickable(true);
                        cancelLayout.setClickable(true);

                    }
                });
                ((BaseActivity)(getActivity())).showToast(true, "File not Uploaded. Try Again!");
                recordError("Upload Answer "+sourceImageFile,e.getMessage(),"https://exam-portal.example/api/upload-file/");
                Log.e("TAG", "Other Error: " + e.getMessage());
            }
        }

        // Runs right after enqueueing and before any response, so it shows only the changes
        // already made.
        answerImagesAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new answer from the uploaded ids. doInBackground only builds the form and enqueues
     * it on the host's REST client, so the task ends before the server replies.
     */
    private class AddMainsAnswer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            ((BaseActivity)getActivity()).showProgressBar();

            if(getActivity() != null) {
                // View changes are posted to the UI thread because doInBackground runs on a worker
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isImageUploading = true;
                        pbSubmitAnswer.setVisibility(View.VISIBLE);
                        addMoreLayout.setClickable(false);
                        submitAnswerLayout.setClickable(false);
                        cancelLayout.setClickable(false);
                    }
                });
            }

            // Sends the ids as one field in list form, for example [12, 15], together with the
            // question id from the host.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("files", String.valueOf(fileIdList))
                    .add("question_id", activity.ID);
            Log.d(TAG, "Request body -" + activity.ID);

            FormBody body = builder.build();
            // Sent through the host's shared REST client, so the timeouts are the host's settings
            // and not the 60 seconds used by the upload.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/add-mains-daily-question-answer/")
                    .header("Authorization",  "Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            ((BaseActivity)(getActivity())).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        // While attached, the flag is lowered and a retry dialog for this same
                        // submit is shown.
                        isImageUploading = false;
                        Log.e(TAG, "Request Failure - " + e.toString());
                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/add-mains-daily-question-answer/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)getActivity()).hideProgressBar();
                                showNoInternetDialogAddMains();
                                pbSubmitAnswer.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response)
                        throws IOException {
                    final String responseString = response.body().string();
                    Log.d(TAG, "Add Answer Response - " + responseString);
                    isImageUploading = false;

                    // Success clears the ids and dismisses the sheet before parsing. The parse
                    // only confirms that the body is JSON, and a non-JSON body lands in the catch
                    // after the sheet is already gone.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fileIdList.clear();
                                        dismiss();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        ((BaseActivity)getActivity()).showToast(true,"Answer Uploaded Successfully");
                                        activity.notifyAdapter();
                                        ((BaseActivity)(getActivity())).hideProgressBar();

                                    } catch (Exception e) {
                                        ((BaseActivity)(getActivity())).hideProgressBar();
                                        Log.e(TAG, "Error while Adding Mains Answer - " + e.getMessage());
                                        e.printStackTrace();
                                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/add-mains-daily-question-answer/");
                                        ((BaseActivity)getActivity()).showToast(true, "Error while Adding Mains Answer");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity)(host)).hideProgressBar();
                            Intent loginIntent = new Intent(host, LoginActivity.class);
                            ((BaseActivity)(host)).setIntentFlag(loginIntent);
                            host.startActivity(loginIntent);
                        }
                    } else {
                        recordError("Upload Answer ",responseString,"https://exam-portal.example/api/add-mains-daily-question-answer/");
                        Log.e(TAG, "Error while Adding Mains Answer - " + responseString);
                        ((BaseActivity)getActivity()).showToast(true, "Error while Adding Mains Answer");
                    }

                    // Runs for every response code, after the branch above, to refresh the grid
                    // and hide both progress indicators.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerImagesAdapter.notifyDataSetChanged();
                                ((BaseActivity)getActivity()).hideProgressBar();
                                pbSubmitAnswer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * Prefills the sheet for editing. It shows the spinner, keeps the id for SubmitEditAnswer's
     * URL, then fetches the existing images. The view must already exist, since pbSubmitAnswer is
     * touched.
     */
    public void loadEditAnswer(String answerId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pbSubmitAnswer.setVisibility(View.VISIBLE);
                }
            });
        }

        answer_id = answerId;
        new GetEditAnswerFiles().execute(answerId);

    }

    /**
     * Sends an error report in the background with the saved user's email. The arguments map in
     * order to RecordError's username, description, error and data fields, so title becomes
     * description and url becomes data.
     */
    public void recordError(String title, String errorMsg, String url) {
        UserInfo userInfo = SharedPreferenceManager.getInstance(getContext()).getSavedUserInfo();
        new RecordError().execute(userInfo.getPersonalInfo().getEmail(),title,errorMsg,url);
    }

    /**
     * Fetches an existing answer by id and appends its images and file ids to the grid lists, so a
     * later edit submit resends them. It builds its own okhttp3 client with 60-second timeouts
     * instead of using the host's.
     */
    private class GetEditAnswerFiles extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... ids) {

            SharedPreferenceManager.getInstance(getActivity()).getExclusiveMode();
            if(getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity)(getActivity())).showToast(true,"Please wait!");
                        addMoreLayout.setClickable(false);
                        submitAnswerLayout.setClickable(false);
                        cancelLayout.setClickable(false);
                    }
                });
            }

            // Kept in a local so the callbacks can rebuild the same URL in their error reports.
            String id = ids[0];
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/edit-mains-daily-question-answer/" + id + "/")
                    .header("Authorization",  "Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .get()
                    .build();


            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure a retry dialog that re-fetches is offered, and the buttons come
                    // back.
                    if(getActivity() != null) {
                        Log.e(TAG, "Request Failure - " + e.toString());
                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/edit-mains-daily-question-answer/"+id+"/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbSubmitAnswer.setVisibility(View.GONE);
                                showNoInternetDialogEdit();
                                addMoreLayout.setClickable(true);
                                submitAnswerLayout.setClickable(true);
                                cancelLayout.setClickable(true);
                            }
                        });

                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response)
                        throws IOException {
                    final String responseString = response.body().string();
                    Log.d(TAG,"Edit Response -"+responseString);


                    // Nothing is done once the fragment has detached, including the 401 redirect.
                    if(getActivity() != null) {
                        if (response.code() == 200) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        ObjectMapper jacksonMapper = new ObjectMapper();
                                        // Jackson maps the whole body onto MainsEditAnswer; the
                                        // JSONObject above only checks that the body parses.
                                        MainsEditAnswer editAnswerImage = jacksonMapper.readValue(responseString,MainsEditAnswer.class);

                                        // Each image adds its id first and its URI second. A
                                        // malformed URL throws after the id was added, which
                                        // leaves that id without a URI and skips the remaining
                                        // images.
                                        for (int j = 0; j< editAnswerImage.getAnswer().getAnswerImages().size(); j++) {

                                            String imageUrl = editAnswerImage.getAnswer().getAnswerImages().get(j).getIconUrl();
                                            String file_id = editAnswerImage.getAnswer().getAnswerImages().get(j).getFileId();
                                            fileIdList.add(file_id);

                                            // The URL-to-URI round trip checks syntax.
                                            // URISyntaxException is caught below, and
                                            // MalformedURLException falls to the general catch.
                                            java.net.URI oURI = new java.net.URL(imageUrl).toURI();
                                            Uri uri =  android.net.Uri.parse(oURI.toString());

                                            answerImageUris.add(uri);
                                            txtFilesSelected.setText("Images Added : "+answerImageUris.size());
                                            answerImagesAdapter.notifyDataSetChanged();
                                            Log.d(TAG,"Edit answer list size -"+fileIdList+" - "+answerImageUris.size());
                                        }
                                    }
                                    catch (URISyntaxException e) {
                                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/edit-mains-daily-question-answer/"+id+"/");
                                        e.printStackTrace();
                                    }
                                    catch (Exception e) {
                                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/edit-mains-daily-question-answer/"+id+"/");
                                        Log.e(TAG, "Error while fetching Mains Question detail - " + e.getMessage());
                                        ((BaseActivity)(getActivity())).showToast(true, "Error while fetching Answers");
                                        e.printStackTrace();
                                    }
                                    // Already on the UI thread, so this runs at once and
                                    // re-enables the buttons after success and after either catch.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pbSubmitAnswer.setVisibility(View.GONE);
                                                addMoreLayout.setClickable(true);
                                                submitAnswerLayout.setClickable(true);
                                                cancelLayout.setClickable(true);
                                            }
                                        });
                                    }
                                }
                            });
                        } else if (response.code() == 401) {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(loginIntent);
                        } else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        addMoreLayout.setClickable(true);
                                        submitAnswerLayout.setClickable(true);
                                        cancelLayout.setClickable(true);
                                    }
                                });
                            }
                            recordError("Upload Answer ",responseString,"https://exam-portal.example/api/edit-mains-daily-question-answer/"+id+"/");
                            Log.e(TAG, "Error while fetching Mains Question detail - " + responseString);
                            ((BaseActivity)(getActivity())).showToast(true, "Error while fetching Answers");
                        }
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    /**
     * Replaces the images of the answer named by answer_id with the current id list; only the ids
     * are sent, not the question id.
     */
    private class SubmitEditAnswer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The progress views and the flag are set only while the fragment is attached.
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).showProgressBar();
                isImageUploading = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbSubmitAnswer.setVisibility(View.VISIBLE);
                        addMoreLayout.setClickable(false);
                        submitAnswerLayout.setClickable(false);
                        cancelLayout.setClickable(false);
                        answerImagesAdapter.notifyDataSetChanged();
                    }
                });
            }

            for (int i = 0; i < fileIdList.size(); i++) {
                Log.d(TAG, "File ID -" + fileIdList.get(i));
            }

            // Uses the same list form as a new answer, for example [12, 15].
            FormBody.Builder builder = new FormBody.Builder()
                    .add("files", String.valueOf(fileIdList));
            Log.d(TAG, "Request body -" + answer_id);

            FormBody body = builder.build();
            // The answer id sits in the path. If loadEditAnswer has not run, answer_id is null and
            // the path carries the text null.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/edit-mains-daily-question-answer/" + answer_id + "/")
                    .header("Authorization",  "Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();

            ((BaseActivity)(getActivity())).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if(getActivity() != null) {
                        isImageUploading = false;
                        Log.e(TAG, "Request Failure - " + e.toString());
                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/edit-mains-daily-question-answer/"+answer_id+"/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity)getActivity()).hideProgressBar();
                                // Failure offers a retry dialog that resubmits the same id list.
                                showNoInternetDialogSubmit();
                                pbSubmitAnswer.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response)
                        throws IOException {
                    final String responseString = response.body().string();
                    Log.d(TAG, "EditAnswer Response - " + responseString);
                    isImageUploading = false;

                    // Success clears the ids, dismisses the sheet and tells the host to refresh,
                    // as for a new answer.
                    if (response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fileIdList.clear();
                                        // dismiss runs before parsing, so the sheet closes even
                                        // when the body is not JSON.
                                        dismiss();
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        ((BaseActivity)getActivity()).showToast(true,"EditAnswer Uploaded Successfully");
                                        activity.notifyAdapter();
                                        ((BaseActivity)(getActivity())).hideProgressBar();

                                    } catch (Exception e) {
                                        ((BaseActivity)(getActivity())).hideProgressBar();
                                        recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/edit-mains-daily-question-answer/"+answer_id+"/");
                                        Log.e(TAG, "Error while Adding Mains EditAnswer - " + e.getMessage());
                                        e.printStackTrace();
                                        ((BaseActivity)getActivity()).showToast(true, "Error while Adding Mains EditAnswer");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity)(host)).hideProgressBar();
                            Intent loginIntent = new Intent(host, LoginActivity.class);
                            ((BaseActivity)(host)).setIntentFlag(loginIntent);
                            host.startActivity(loginIntent);
                        }
                    } else {
                        recordError("Upload Answer ",responseString,"https://exam-portal.example/api/edit-mains-daily-question-answer/"+answer_id+"/");
                        Log.e(TAG, "Error while Adding Mains EditAnswer - " + responseString);
                        ((BaseActivity)getActivity()).showToast(true, "Error while Adding Mains EditAnswer");
                    }

                    // This runs for every response code and re-enables the buttons whatever the
                    // outcome.
                    // The sheet may be dismissed before this runs, so the host is kept here.
                    final android.app.Activity host = getActivity();
                    if (host != null) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        answerImagesAdapter.notifyDataSetChanged();
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        addMoreLayout.setClickable(true);
                                        submitAnswerLayout.setClickable(true);
                                        cancelLayout.setClickable(true);
                                    }
                                });
                                ((BaseActivity)host).hideProgressBar();
                                pbSubmitAnswer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    /**
     * Posts one error report as JSON to the record-error endpoint. The outcome is only logged, and
     * a failed report produces no further report.
     */
    private class RecordError extends AsyncTask<String, Void, String> {
        /**
         * Set inside doInBackground; it becomes null when building the JSON throws.
         */
        okhttp3.RequestBody body = null;

        @Override
        protected String doInBackground(String... strings) {
            // The arguments are positional, username, description, error and data, in the order
            // recordError passes them.
            String username = strings[0];
            String description = strings[1];
            String error = strings[2];
            String errorData = strings[3];

            try {
                JSONObject bodyMap = new JSONObject();
                bodyMap.put("username", username);
                bodyMap.put("description",description);
                bodyMap.put("error", error);
                bodyMap.put("data",errorData);

                // The media type comes from APIConstants.CONTENT_TYPE.
                body = okhttp3.RequestBody.create(APIConstants.CONTENT_TYPE, bodyMap.toString());


            } catch (Exception e) {
                Log.d(TAG, "Unexpected error occurred" + e.getMessage());
                body = null;
        }



        // The token is read through getContext, so the fragment must still be attached when the
        // task runs.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://exam-portal.example/api/record-error/")
                .post(body)
                .addHeader("Authorization", "Bearer "+SharedPreferenceManager.getInstance(getContext()).getToken())
                .build();

            ((BaseActivity)(getActivity())).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request Failure - " + e.toString());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String responseString = response.body().string();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);

                        // The presence of the success key counts as recorded, whatever its value.
                        if (jsonObject.has("success")) {
                            Log.d(TAG, "Error recorded successfully");
                        } else {
                            Log.d(TAG, "Error -" + responseString);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error - " + e.getMessage());
                        e.printStackTrace();

                    }
                } else {
                    Log.e(TAG, "Error " + responseString);
                }

            }
        });

        return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

            }
        }

        /**
         * Deletes the file whose id is held in fileId when the task is created, which
         * onImageRemove sets to the id it last removed.
         */
        private class DeleteUploadFile extends AsyncTask<String, Void, String> {
            private final String deleteFileId = fileId;

            @Override
            protected String doInBackground(String... strings) {
                // The global progress bar and the sheet spinner are both shown while the delete
                // runs.
                if(getActivity() != null){
                    ((BaseActivity)getActivity()).showProgressBar();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbSubmitAnswer.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Sends the captured id as the single file_id field.
                FormBody.Builder builder = new FormBody.Builder()
                        .add("file_id", deleteFileId);

                FormBody body = builder.build();
                // onImageRemove has already changed the local lists, so a failed delete leaves the
                // server file in place while the grid no longer shows it.
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://exam-portal.example/api/delete-uploaded-file/")
                        .header("Authorization",  "Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                        .post(body)
                        .build();

                ((BaseActivity)(getActivity())).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(getActivity() != null) {
                            Log.e(TAG, "Request Failure - " + e.toString());
                            recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/delete-uploaded-file/");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity)getActivity()).hideProgressBar();
                                    pbSubmitAnswer.setVisibility(View.GONE);
                                    // Failure hides both progress indicators and offers a retry
                                    // dialog.
                                    showNoInternetDialogDeleteUpload();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response)
                            throws IOException {
                        final String responseString = response.body().string();
                        Log.d(TAG,"Delete EditAnswer Response - "+responseString);
                        if (response.code() == 200) {
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            pbSubmitAnswer.setVisibility(View.GONE);
                                            ((BaseActivity)getActivity()).showToast(true,"File Deleted Successfully");
                                            ((BaseActivity)(getActivity())).hideProgressBar();

                                        } catch (Exception e) {
                                            ((BaseActivity)(getActivity())).hideProgressBar();
                                            Log.e(TAG, "Error while deleting file - " + e.getMessage());
                                            e.printStackTrace();
                                            recordError("Upload Answer ",e.getMessage(),"https://exam-portal.example/api/delete-uploaded-file/");
                                            ((BaseActivity)getActivity()).showToast(true, "Error while deleting file");
                                        }
                                    }
                                });
                            }
                        } else if (response.code() == 401) {
                            final android.app.Activity host = getActivity();
                            if (host != null) {
                                ((BaseActivity)(host)).hideProgressBar();
                                Intent loginIntent = new Intent(host, LoginActivity.class);
                                ((BaseActivity)(host)).setIntentFlag(loginIntent);
                                host.startActivity(loginIntent);
                            }
                        } else {
                            recordError("Upload Answer ",responseString,"https://exam-portal.example/api/delete-uploaded-file/");
                            Log.e(TAG, "Error while deleting file - " + responseString);
                            // The host is fetched once and checked, so the toast is skipped if the
                            // sheet has detached.
                            final android.app.Activity host = getActivity();
                            if (host != null) {
                                ((BaseActivity)(host)).showToast(true, "Error while deleting file");
                            }
                        }
                        // Runs for every response code to hide both progress indicators.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity)(getActivity())).hideProgressBar();
                                    pbSubmitAnswer.setVisibility(View.GONE);
                                }
                            });
                        }                }
                });
                return "kuchbhi";
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }

    /**
     * Offers a retry of uploadImage with whatever imagePath holds when the button is pressed.
     */
    private void showNoInternetDialogUploadImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadImage(imagePath);
            }
        });
        // Not cancelable, so back presses and outside taps are ignored and the retry button is the
        // only way to close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Retries the fetch with the host's answerId, a field separate from the answer_id set by
     * loadEditAnswer.
     */
    private void showNoInternetDialogEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetEditAnswerFiles().execute(activity.answerId);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Retries the edit submit with the current id list and answer_id.
     */
    private void showNoInternetDialogSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SubmitEditAnswer().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Retries the new-answer submit with the id list as it stands when the button is pressed.
     */
    private void showNoInternetDialogAddMains() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AddMainsAnswer().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showNoInternetDialogDeleteUpload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task reads fileId when it is created, so if another image was removed
                // after the failure, the retry deletes that newer id.
                new DeleteUploadFile().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
