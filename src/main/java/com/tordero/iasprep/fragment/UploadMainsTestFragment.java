/*
 * A bottom sheet that collects answer attachments for a mains test, uploads each one as it is
 * picked, and then submits the server file ids. A picked item arrives through onImageAdd. In
 * GALLERY mode the image's file path is resolved, recompressed to JPEG and posted with OkHttp 2.
 * In FILE mode the PDF is sent through the Retrofit FileUpload service. Each successful upload
 * appends the returned id to fileIdList, which deletion and submission then read. The host
 * activity's mode and answerMode strings choose the branches, and a 401 from any API request here
 * except the Retrofit PDF upload opens LoginActivity. OkHttp callbacks run off the main thread and
 * reach the views through runOnUiThread.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.activity.mainstestseries.MainsTestActivity;
import com.tordero.iasprep.adapter.mainstestseries.SubmitAnswerImageAdapter;
import com.tordero.iasprep.interfaces.ImageRemoveListener;
import com.tordero.iasprep.model.mainstestseries.UploadAnswerModel;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.FileUpload;
import com.tordero.iasprep.util.FileUtils;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadMainsTestFragment extends BottomSheetDialogFragment implements ImageRemoveListener,Callback<UploadAnswerModel> {
    /**
     * Process-wide instance handed out by getInstance. The lists are still rebuilt each time a
     * view is created, because setupUpload creates new ones.
     */
    private static UploadMainsTestFragment uploadFragmentInstance = null;
    private static String TAG = UploadMainsTestFragment.class.getSimpleName();

    /**
     * answerImageUris backs the image grid. It grows only when a gallery upload returns a file id.
     */
    ArrayList<Uri> answerImageUris, compressedAnswerImageUris;
    RecyclerView rvAnswerImages;
    SubmitAnswerImageAdapter answerImagesAdapter;

    RelativeLayout uploadLayout,submitAnswerLayout,uploadFilesLayout,openCameraLayout,addMoreLayout,cancelLayout,deleteImageLayout,yourResumeTileCard;
    ProgressBar pbSubmitAnswer;
    LinearLayout uploadOptionLayout,answerSubmitLayout;

    /**
     * Server file ids in the order their uploads succeeded. getFileIdsString joins these for
     * submission, and the delete paths pick from them by position.
     */
    ArrayList<String> fileIdList;
    MainsTestActivity activity;
    String answer_id;
    String clickedPictureName;
    Uri clickedPictureUri;
    ArrayList<Uri> uploadImageUris;
    /**
     * True from the start of an image upload or a submission until its network callback runs.
     * Public, so it can be read outside this class.
     */
    public Boolean isImageUploading=false;
    /**
     * The id the next DeleteUploadFile will delete. The task copies this value when it is
     * constructed.
     */
    String fileId;
    /**
     * The most recent Uri passed to onImageAdd. The gallery success handler adds this Uri to the
     * grid, so it is whatever was picked last when the response arrives.
     */
    Uri imageUri;
    CardView addMoreCard;
    AppCompatTextView tvResumeTitle;
    CustomTextView txtFilesSelected;
    /**
     * Set as a side effect of getRealPathFromURI. onImageAdd treats both null and the empty string
     * as no usable path.
     */
    String imagePath;



    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static UploadMainsTestFragment getInstance(String answerId){
        if(uploadFragmentInstance ==null){
            uploadFragmentInstance = new UploadMainsTestFragment();
        }
        return uploadFragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_upload_answer, container, false);
        setupUpload(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Cast before super.onAttach, so attaching to any host other than MainsTestActivity throws
        // ClassCastException here.
        activity  = (MainsTestActivity) context;
        super.onAttach(context);
    }

    /**
     * Binds the views, creates empty lists and the grid adapter, applies the FILE mode layout, and
     * installs every click listener. It runs from onCreateView, so each new view starts with no
     * uploads recorded.
     */
    private void setupUpload(View rootView) {
        uploadOptionLayout = rootView.findViewById(R.id.uploadOptionLayout);
        uploadFilesLayout = rootView.findViewById(R.id.uploadFilesLayout);
        openCameraLayout = rootView.findViewById(R.id.openCameraLayout);
        answerSubmitLayout = rootView.findViewById(R.id.answerSubmitLayout);
        txtFilesSelected = rootView.findViewById(R.id.txtFilesSelected);
        addMoreLayout = rootView.findViewById(R.id.addMoreLayout);
        rvAnswerImages = rootView.findViewById(R.id.rvAnswerImages);
        submitAnswerLayout = rootView.findViewById(R.id.submitAnswerLayout);
        cancelLayout = rootView.findViewById(R.id.cancelLayout);
        pbSubmitAnswer = rootView.findViewById(R.id.pbSubmitAnswer);
        uploadLayout = rootView.findViewById(R.id.uploadLayout);
        yourResumeTileCard = rootView.findViewById(R.id.yourResumeTileCard);
        tvResumeTitle = rootView.findViewById(R.id.tvResumeTitle);
        addMoreCard = rootView.findViewById(R.id.addMoreCard);
        deleteImageLayout = rootView.findViewById(R.id.deleteImageLayout);
        // Raises the progress bar above its siblings in the same parent so it is drawn over the
        // answer layout.
        pbSubmitAnswer.bringToFront();
        imagePath="";

        // New list objects are made here, and the adapter below receives answerImageUris. Later
        // code mutates this list and then calls notifyDataSetChanged.
        answerImageUris = new ArrayList<>();
        compressedAnswerImageUris = new ArrayList<>();
        fileIdList = new ArrayList<>();

        uploadImageUris = new ArrayList<>();
        // The fragment is passed in two argument positions; as an ImageRemoveListener it receives
        // onImageRemove with the tapped grid position.
        answerImagesAdapter = new SubmitAnswerImageAdapter(getContext(), answerImageUris, this, this);
        // The grid shows four thumbnails per row.
        rvAnswerImages.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // With no item animator, notifyDataSetChanged redraws the grid without change animations.
        rvAnswerImages.setItemAnimator(null);
        rvAnswerImages.setAdapter(answerImagesAdapter);

        // FILE mode shows its upload in the tile card instead of the grid, so the add-more card
        // and the image counter are hidden.
        if(activity.mode.equals("FILE")){
            addMoreCard.setVisibility(View.GONE);
            txtFilesSelected.setVisibility(View.GONE);
        }

        // The upload option layout starts hidden; the two option listeners below hide it again
        // when tapped.
        uploadOptionLayout.setVisibility(View.GONE);

        uploadFilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery permission is checked and the picker opened before the layouts are
                // swapped to the answer view.
                checkPermissionsAndOpenGallery();
                uploadOptionLayout.setVisibility(View.GONE);
                answerSubmitLayout.setVisibility(View.VISIBLE);
            }
        });

        openCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets mode to CAMERA once both permissions are granted; it starts no
                // activity itself.
                checkPermissionsAndOpenCamera();
                uploadOptionLayout.setVisibility(View.GONE);
                answerSubmitLayout.setVisibility(View.VISIBLE);
            }
        });

        // Asks for the first missing permission and returns, so the user must tap again after
        // granting it. Only GALLERY mode opens the picker here.
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) getActivity()).isCameraPermissionGranted()) {
                    ((BaseActivity) getActivity()).askCameraPermission();
                    return;
                }else if(!((BaseActivity) getActivity()).isPermissionGranted()) {
                    ((BaseActivity) getActivity()).askPermission();
                    return;
                }else if(activity.mode.equals("GALLERY")){
                    Log.d(TAG, "On Gallery Add -");
                    openGalleryIntent();
                }

            }
        });

        deleteImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when at least one id exists and deletes the first one, which in FILE
                // mode is the uploaded PDF. The task copies fileId when constructed, so removing
                // the id from the list right after is safe for this request.
                if(fileIdList.size()>0){
                    fileId = fileIdList.get(0);
                    new UploadMainsTestFragment.DeleteUploadFile().execute();
                    fileIdList.remove(0);

                    deleteImageLayout.setVisibility(View.GONE);
                    yourResumeTileCard.setVisibility(View.GONE);
                    // The sheet closes straight away; the delete result arrives later through the
                    // task's callbacks as toasts.
                    dismiss();
                    activity.hideProgressBar();
                }

            }
        });

        // Resets local state only. Ids already uploaded are dropped from the lists without any
        // server delete request.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Answer URI " + answerImageUris.size() );

                answerImageUris.clear();
                compressedAnswerImageUris.clear();
                fileIdList.clear();
                answerImagesAdapter.notifyDataSetChanged();
                // The lists were just cleared, so the counter reads "Images Added : 0".
                txtFilesSelected.setText("Images Added : " + answerImageUris.size());
                answerSubmitLayout.setVisibility(View.GONE);
                uploadOptionLayout.setVisibility(View.GONE);
                dismiss();

            }
        });

        // In EDIT mode this listener only warns when either list is empty. In any other mode it
        // starts SubmitMainsAnswer when at least one id exists and warns otherwise.
        submitAnswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "image size =" + answerImageUris.size());
                if(activity.answerMode.equals("EDIT")){

                    if(fileIdList.size()<=0 || answerImageUris.size()<=0) {
                        // A click listener already runs on the UI thread, so runOnUiThread runs
                        // this Runnable immediately.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Please upload atleast 1 image", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }else{
                    if(fileIdList.size()>0) {

                        new UploadMainsTestFragment.SubmitMainsAnswer().execute();
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Please upload atleast 1 image", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }

            }
        });

    }

    /**
     * Checks camera permission first, then storage permission, and asks for whichever is missing
     * first.
     */
    private void checkPermissionsAndOpenCamera() {
        if (!((BaseActivity) getContext()).isCameraPermissionGranted()) {
            ((BaseActivity) getContext()).askCameraPermission();
        }else if(!((BaseActivity) getContext()).isPermissionGranted()) {
            ((BaseActivity) getContext()).askPermission();
        }else{
            activity.mode = "CAMERA";
        }
    }

    /**
     * Only storage permission is needed for the gallery; the mode is set before the picker opens
     * so onImageAdd takes the gallery branch.
     */
    private void checkPermissionsAndOpenGallery() {
            if (!((BaseActivity) getContext()).isPermissionGranted()) {
                ((BaseActivity) getContext()).askPermission();
            } else {
                activity.mode = "GALLERY";
                openGalleryIntent();
            }
    }

    /**
     * The picker is started on the activity with request code 100, so the result goes to the
     * activity's onActivityResult, not to this fragment. Any exception is logged and nothing else
     * happens.
     */
    private void openGalleryIntent() {
        try {
            Log.d(TAG, "On Image Add -");
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(galleryIntent,"Select File"), 100);
        }catch (Exception e){
            Log.d(TAG, "Open gallery intent -" + e.getMessage());
        }
    }



    @Override
    public void onImageRemove(int imagePosition) {
        if (imagePosition<=answerImageUris.size()-1) {
            answerImageUris.remove(imagePosition);

            if(fileIdList.size()>0){
                // get(imagePosition) throws IndexOutOfBoundsException if fileIdList is non-empty
                // but shorter than the grid position.
                fileId = fileIdList.get(imagePosition);
                new UploadMainsTestFragment.DeleteUploadFile().execute();
                // The delete task has already copied fileId, so the id can be dropped from the
                // list right away.
                fileIdList.remove(imagePosition);
            }

        }
        // Runs even when the position was out of range, so the grid and counter are refreshed in
        // every case.
        answerImagesAdapter.notifyDataSetChanged();
        txtFilesSelected.setText("Images Added : "+answerImageUris.size());
    }

    /**
     * Entry point for a picked attachment. Add-more, submit and cancel are disabled here, and the
     * upload callbacks or the no-path branch below re-enable them.
     */
    public void onImageAdd(Uri result) {
        try {
            addMoreLayout.setClickable(false);
            submitAnswerLayout.setClickable(false);
            cancelLayout.setClickable(false);

            // uploadImageUris records every Uri passed in, including ones whose upload later
            // fails.
            uploadImageUris.add(result);
            imageUri = result;
            Log.d(TAG, "On Image Add -" + result);
            if(activity.mode.equals("GALLERY")) {
                // The return value is not used; this call fills imagePath, which the check below
                // reads.
                getRealPathFromURI(result);

                yourResumeTileCard.setVisibility(View.GONE);
                deleteImageLayout.setVisibility(View.GONE);
                rvAnswerImages.setVisibility(View.VISIBLE);
                addMoreCard.setVisibility(View.VISIBLE);
                txtFilesSelected.setVisibility(View.VISIBLE);
                pbSubmitAnswer.setVisibility(View.VISIBLE);
                // When no file path could be resolved, nothing is uploaded and the three buttons
                // are re-enabled at once.
                if (imagePath != null && !imagePath.equals("")) {
                    Log.d(TAG, "Hello Image path -" + result);
                    uploadImage(imagePath);
                } else {
                    pbSubmitAnswer.setVisibility(View.GONE);
                    addMoreLayout.setClickable(true);
                    submitAnswerLayout.setClickable(true);
                    cancelLayout.setClickable(true);
                }
            }else if(activity.mode.equals("FILE")){
                rvAnswerImages.setVisibility(View.GONE);
                addMoreCard.setVisibility(View.GONE);
                txtFilesSelected.setVisibility(View.GONE);
                // The string from FileUtils.getPath is wrapped in a Uri, and createMultipartBody
                // later uses its getPath() as a file system path.
                uploadPdfFile(Uri.parse(FileUtils.getPath(getContext(), result)));

            }
        }catch (Exception e){
            // Exceptions from either branch are logged and reported through recordError.
            recordError("On Image Add",e.getMessage(),"");
            e.printStackTrace();
        }
    }
    /**
     * Looks up the MediaStore DATA column for the Uri. loadInBackground runs the query on the
     * calling thread. The result is both stored in imagePath and returned.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(getContext(), contentUri, proj, null, null, null);
            cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // If the cursor has no rows, moveToFirst returns false and getString below throws. The
            // catch then sets imagePath to null.
            cursor.moveToFirst();
            imagePath = cursor.getString(column_index);
            return cursor.getString(column_index);
        }catch (Exception e){
            // A missing column, a null cursor or an empty result all end here, so onImageAdd skips
            // the upload.
            imagePath = null;
            recordError("Get Real Path From URI",e.getMessage(),"");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Decodes the file, recompresses it to JPEG at quality 70 in memory, and posts it as a
     * multipart part named "file" with the bearer token. The request is enqueued, so this returns
     * before the server answers.
     */
    private void uploadImage(String filename) {
        try {
            isImageUploading = true;

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Image is uploading....Please wait!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

            File compressedImageFile = new File(filename);

            pbSubmitAnswer.setVisibility(View.VISIBLE);

            // decodeFile returns null for an unreadable or non-image file. The compress call then
            // throws, and the outer catch re-enables the buttons.
            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(compressedImageFile));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);

            // Keeps the text after the last slash, e.g. "/storage/DCIM/a.png" gives "a.png". With
            // no slash, lastIndexOf returns -1 and the whole string is kept. The bytes are JPEG
            // even when the name keeps another extension.
            String imageName = filename.substring(filename.lastIndexOf("/") + 1);
            Log.d("TAG", "File...::::" + compressedImageFile + " : " + compressedImageFile.exists() + " : " + imageName + " : " + filename);

            final RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("file", imageName, RequestBody.create(MEDIA_TYPE_JPEG, bos.toByteArray()))
                    .build();

            Log.d(TAG, "URL -" + "https://exam-portal.example/api/upload-file/?resize-image=True");
            Request request = new Request.Builder()
                    .url("https://exam-portal.example/api/upload-mains-answer-file/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(requestBody)
                    .build();

            // A new OkHttp 2 client is built for each upload, with 60 second connect, read and
            // write timeouts.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(60, TimeUnit.SECONDS);
            client.setReadTimeout(60, TimeUnit.SECONDS);
            client.setWriteTimeout(60, TimeUnit.SECONDS);
            client.setRetryOnConnectionFailure(true);

            // OkHttp runs these callbacks on its own worker thread, so view changes are posted
            // with runOnUiThread.
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The flag reset, error report and UI restore happen only while the fragment
                    // is still attached to an activity.
                    if (getActivity() != null) {
                        isImageUploading = false;
                        Log.e("TAG", "Request Failure - " + e.getMessage());
                        activity.showToast(true, "Request Failure - " + e.getMessage());
                        recordError("Upload Answer "+ filename, e.getMessage(),"https://exam-portal.example/api/upload-file/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) getActivity()).showToast(true, getResources().getString(R.string.disonnectmessage));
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
                    // string() consumes the body, so it is read once here and reused by every
                    // branch.
                    final String responseData = response.body().string();

                    Log.e("TAG", "Response = " + responseData + " " + response.code());
                    isImageUploading = false;
                    // On success the id is added to fileIdList before the Uri is added to the
                    // grid. This keeps matching positions in both lists for onImageRemove.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pbSubmitAnswer.setVisibility(View.GONE);
                                    addMoreLayout.setClickable(true);
                                    submitAnswerLayout.setClickable(true);

                                    if(activity.answerMode.equals("EDIT")){
                                        cancelLayout.setClickable(true);
                                    }else{
                                        cancelLayout.setClickable(true);
                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        // getString throws JSONException when "file_id" is
                                        // missing. The catch below then adds nothing to either
                                        // list.
                                        String fileId = jsonObject.getString("file_id");
                                        fileIdList.add(fileId);
                                        Log.d(TAG, "File id =" + fileId +"  :; "+fileIdList);
                                        if(activity.mode.equals("GALLERY")){

                                            // imageUri is the field at the time the response
                                            // arrives, which is the last Uri passed to onImageAdd.
                                            answerImageUris.add(imageUri);
                                            answerImagesAdapter.notifyDataSetChanged();
                                            txtFilesSelected.setText("Images Added : "+answerImageUris.size());
                                        }
                                        Log.d(TAG, "File list size -" + fileIdList.size());

                                        ((BaseActivity) getActivity()).showToast(true, "File Uploaded Successfully");
                                    } catch (JSONException e) {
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
                                        recordError("Upload Answer "+ filename, e.getMessage(),"https://exam-portal.example/api/upload-file/");
                                        ((BaseActivity) getActivity()).showToast(true, "Error while uploading file");
                                        Log.d(TAG, "Error while Uploading -" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // On 401 the login screen is opened with the flags from setIntentFlag. The
                        // buttons and the progress bar are left as they are.
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity) host).hideProgressBar();
                            Intent intent = new Intent(host, LoginActivity.class);
                            ((BaseActivity) host).setIntentFlag(intent);
                            host.startActivity(intent);
                        }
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

                            recordError("Upload Answer "+ filename, responseData,"https://exam-portal.example/api/upload-file/");
                            Log.e(TAG, "Error while Uploading - " + responseData);
                            ((BaseActivity) getActivity()).showToast(true, "Error while Uploading. Please upload Again.");

                        }
                    }
                }

            });
        } catch (Exception e) {

            // Covers failures before the request is enqueued, such as an undecodable file. The
            // buttons are re-enabled only if the fragment is attached.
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

                ((BaseActivity) getActivity()).showToast(true, "File not Uploaded. Try Again!");
                recordError("Upload Answer "+ filename, e.getMessage(),"https://exam-portal.example/api/upload-file/");
                Log.e("TAG", "Other Error: " + e.getMessage());

            }
        }

        // Runs right after enqueue, before any response, so it only redraws the list as it stands
        // now.
        answerImagesAdapter.notifyDataSetChanged();

    }


    /**
     * Builds an okhttp3 multipart part named "file" that streams the file from disk. Its file name
     * comes from File.getName, e.g. "/sdcard/Download/notes.pdf" gives "notes.pdf".
     */
    private MultipartBody.Part createMultipartBody(Uri uri, String mediaType) {
        File file = new File(uri.getPath());
        okhttp3.RequestBody requestFile = createRequestForImage(file, mediaType);
        return MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    }

    private okhttp3.RequestBody createRequestForImage(File file, String mediaType) {
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse(mediaType), file);
    }

    /**
     * Builds a Retrofit client for the exam API, attaches the bearer token and the PDF part, and
     * enqueues the call with this fragment as the callback. Retrofit on Android delivers the
     * callback on the main thread, so onResponse and onFailure touch views directly.
     */
    private void uploadPdfFile(Uri fileUri) {
        //create upload service client
        pbSubmitAnswer.setVisibility(View.VISIBLE);

        // Lenient parsing lets Gson accept JSON that strict mode would reject when reading
        // UploadAnswerModel.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://exam-portal.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        FileUpload uploadService =
                retrofit.create(FileUpload.class);

        // The string token and the multipart part go to the FileUpload interface's uploadPdfFile
        // method.
        Call<UploadAnswerModel> call = uploadService.uploadPdfFile("Bearer " + SharedPreferenceManager.getInstance(activity).getToken(), createMultipartBody(fileUri, "application/pdf"));
        Log.d(TAG, "PDF Upload Started " + call.request().url());
        activity.showToast(true, "PDF Upload Started " + call.request().url());
        call.enqueue(this);
    }

    /**
     * Handles the PDF upload result. On 200 it shows the tile with activity.displayName and the
     * delete button, then stores the returned file id.
     */
    @Override
    public void onResponse(Call<UploadAnswerModel> call, retrofit2.Response<UploadAnswerModel> response) {
        activity.showToast(true, "Response - " + response.code());
        if (response.code()==200){
            pbSubmitAnswer.setVisibility(View.GONE);
            addMoreLayout.setClickable(true);
            submitAnswerLayout.setClickable(true);
            cancelLayout.setClickable(true);

            yourResumeTileCard.setVisibility(View.VISIBLE);
            deleteImageLayout.setVisibility(View.VISIBLE);
            tvResumeTitle.setText(activity.displayName);

            Log.d(TAG, "Upload Succcess " + response.code() + " "+response.body().getFile_id());
            ((BaseActivity) getActivity()).showToast(true, "File Uploaded Successfully");

            // This id is what the delete button removes and what a later submit sends.
            fileIdList.add(response.body().getFile_id());
        }else {
            pbSubmitAnswer.setVisibility(View.GONE);
            cancelLayout.setClickable(true);
            ((BaseActivity) getActivity()).showToast(true, "Upload Failed");
            dismiss();
        }
    }

    /**
     * Network or conversion failure. The sheet stays open and all three buttons are re-enabled so
     * the user can retry or cancel.
     */
    @Override
    public void onFailure(Call<UploadAnswerModel> call, Throwable t) {
        Log.d(TAG, "Upload Failed" + t.getLocalizedMessage());
        activity.showToast(true, "Request Failure - " + t.getLocalizedMessage());
        pbSubmitAnswer.setVisibility(View.GONE);
        addMoreLayout.setClickable(true);
        submitAnswerLayout.setClickable(true);
        cancelLayout.setClickable(true);
    }

    /**
     * Deletes the server file whose id is in the fileId field when the task is created. The
     * request is only queued: the returned string is ignored, and the outcome is handled in the
     * callbacks.
     */
    private class DeleteUploadFile extends AsyncTask<String, Void, String> {
        /**
         * Copied when the task is constructed, because callers remove the id from fileIdList right
         * after and fileId can be overwritten by the next delete.
         */
        private final String deleteFileId = fileId;
        /**
         * Shows the local spinner, then enqueues a form POST with file_id on the activity's shared
         * REST client. It returns without waiting, and the callbacks below report the outcome.
         */
        @Override
        protected String doInBackground(String... args) {

            if(getActivity() != null) {
                activity.hideProgressBar();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbSubmitAnswer.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The server reads the id from a form field named "file_id", not from a JSON body.
            FormBody formBody = new FormBody.Builder()
                    .add("file_id", deleteFileId)
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/delete-uploaded-mains-answer-file/")
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(formBody)
                    .build();

            ((BaseActivity) getActivity()).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                // On a network failure the spinners are hidden and a blocking dialog offers a
                // retry.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    if(getActivity() != null) {
                        Log.e(TAG, "Request Failure - " + e.toString());
                        recordError("Upload Answer ", e.getMessage(),"https://exam-portal.example/api/delete-uploaded-file/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) getActivity()).hideProgressBar();
                                pbSubmitAnswer.setVisibility(View.GONE);
                                showNoInternetDialogDeleteUpload();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // The body is read once and reused by every branch below.
                    final String responseData = response.body().string();
                    Log.d(TAG, "Delete EditAnswer Response - " + responseData);

                    // A 200 is treated as success only if the body parses as JSON; otherwise the
                    // error is reported.
                    if(response.code()==200){
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // only checks that the response is valid JSON
                                        new JSONObject(responseData);
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        ((BaseActivity)getActivity()).showToast(true,"File Deleted Successfully");
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while deleting file - " + e.getMessage());
                                        e.printStackTrace();

                                        recordError("Delete Answer File ", e.getMessage(),"https://exam-portal.example/api/delete-uploaded-file/");
                                        ((BaseActivity) getActivity()).showToast(true, "Error while deleting file");
                                    }
                                }
                            });
                        }
                    }else if(response.code()==401) {
                        // On 401 the user is sent to the login screen with the flags from
                        // setIntentFlag.
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity) host).hideProgressBar();
                            Intent intent = new Intent(host, LoginActivity.class);
                            ((BaseActivity) host).setIntentFlag(intent);
                            host.startActivity(intent);
                        }
                    }else {
                        // Other status codes report the raw body and show an error toast.
                        recordError("Delete Answer File ", responseData,"https://exam-portal.example/api/delete-uploaded-file/");
                        Log.e(TAG, "Error while deleting file - " + responseData);
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity) host).showToast(true, "Error while deleting file");
                        }
                    }

                    // Runs after every response status, so both spinners are hidden whatever the
                    // outcome.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) getActivity()).hideProgressBar();
                                pbSubmitAnswer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // The returned string only reaches onPostExecute, which does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }



    /**
     * ArrayList.toString gives "[101, 102]". Removing brackets, double quotes and spaces leaves
     * "101,102". An empty list gives "".
     */
    private String getFileIdsString() {
        return fileIdList.toString().replace("[", "").replace("]", "").replace("\"", "").replace(" ", "");
    }


    /**
     * Sends every collected id to the submit endpoint for activity.ID. On 200 it clears the ids,
     * closes the sheet and calls activity.notifyAdapter. After any response the controls are
     * restored.
     */
    private class SubmitMainsAnswer extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {

            ((BaseActivity) getActivity()).showProgressBar();
            // The flag, spinner and disabled buttons are set on the UI thread while this method
            // goes on to build the request.
            if(getActivity() != null) {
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

            Log.d(TAG, "file id -" + getFileIdsString());

            // The body is {"files":"101,102"}: a single string of comma-joined ids, not a JSON
            // array.
            JSONObject json = new JSONObject();
            try {
                json.put("files", getFileIdsString());
            }catch (Exception e){
                Log.e(TAG, "Error while creating Update file body - " + e.getMessage());
            }

            // APIConstants.CONTENT_TYPE supplies the media type of the JSON body.
            okhttp3.RequestBody body = okhttp3.RequestBody.create(APIConstants.CONTENT_TYPE, json.toString());
            Log.d(TAG, "file id -" + getFileIdsString() +" :: "+json.toString()+" :: "+body.toString());
            // The test id from activity.ID becomes the last path segment, followed by a slash.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/submit-mains-test-answer/" + activity.ID +"/")
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getActivity()).getToken())
                    .post(body)
                    .build();


            ((BaseActivity) getActivity()).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                // On a network failure a blocking dialog offers a retry, and the buttons are
                // re-enabled.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    if(getActivity() != null) {
                        isImageUploading = false;
                        Log.e(TAG, "Request Failure - " + e.toString());
                        recordError("Upload Answer ", e.getMessage(),"https://exam-portal.example/api/add-mains-daily-question-answer/");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) getActivity()).hideProgressBar();
                                showNoInternetDialogAddMains();
                                pbSubmitAnswer.setVisibility(View.GONE);

                                addMoreLayout.setClickable(true);
                                submitAnswerLayout.setClickable(true);
                                cancelLayout.setClickable(true);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    final String responseData = response.body().string();
                    Log.d(TAG, "Add Answer Response - " + responseData+"  "+response.code());
                    // Cleared before the status check, so any response, including an error, ends
                    // the in-flight state.
                    isImageUploading = false;
                    if(response.code()==200){
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only fileIdList is cleared; answerImageUris keeps its
                                        // entries, which the later notifyDataSetChanged redraws.
                                        fileIdList.clear();
                                        dismiss();
                                        pbSubmitAnswer.setVisibility(View.GONE);
                                        ((BaseActivity)getActivity()).showToast(true,"Answer Uploaded Successfully");

                                        // Lets the host activity refresh its own list after a
                                        // successful submission.
                                        activity.notifyAdapter();

                                        ((BaseActivity) getActivity()).hideProgressBar();
                                    } catch (Exception e) {
                                        ((BaseActivity) getActivity()).hideProgressBar();
                                        Log.e(TAG, "Error while Adding Mains Answer - " + e.getMessage());
                                        e.printStackTrace();

                                        recordError("Upload Answer ", e.getMessage(),"https://exam-portal.example/api/add-mains-daily-question-answer/");
                                        ((BaseActivity) getActivity()).showToast(true, "Error while Adding Mains Answer");
                                    }
                                }
                            });
                        }
                    }else if(response.code()==401) {
                        // On 401 the user is sent to the login screen.
                        final android.app.Activity host = getActivity();
                        if (host != null) {
                            ((BaseActivity) host).hideProgressBar();
                            Intent intent = new Intent(host, LoginActivity.class);
                            ((BaseActivity) host).setIntentFlag(intent);
                            host.startActivity(intent);
                        }
                    }else {
                        // Other status codes report the raw body and show an error toast.
                        recordError("Upload Answer ", responseData,"https://exam-portal.example/api/add-mains-daily-question-answer/");
                        Log.e(TAG, "Error while Adding Mains Answer - " + responseData);
                        ((BaseActivity) getActivity()).showToast(true, "Error while Adding Mains Answer");
                    }

                    // Runs after every status, including 401 and errors, so the spinner is hidden
                    // and the buttons are re-enabled.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerImagesAdapter.notifyDataSetChanged();
                                ((BaseActivity) getActivity()).hideProgressBar();
                                pbSubmitAnswer.setVisibility(View.GONE);
                                addMoreLayout.setClickable(true);
                                submitAnswerLayout.setClickable(true);
                                cancelLayout.setClickable(true);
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
     * Reports a client-side error to the record-error endpoint under the saved user's email. It
     * starts a RecordError task and does not wait for the result.
     */
    public void recordError(String description, String error, String data) {
        UserInfo userInfo = SharedPreferenceManager.getInstance(getContext()).getSavedUserInfo();

        // The arguments are passed in the order RecordError reads them: username, description,
        // error, data.
        new RecordError().execute(userInfo.getPersonalInfo().getEmail(),description, error, data);
    }



    /**
     * Wraps the four strings in a JSON object, posts it with the bearer token, and only logs the
     * outcome. Nothing here feeds back into the upload state.
     */
    private class RecordError extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {

            String username = args[0];
            String description = args[1];
            String error = args[2];
            String data = args[3];

            // Stays null if building the JSON throws, since that exception is only logged.
            okhttp3.RequestBody body = null;
            try {

                JSONObject json = new JSONObject();

                json.put("username", username);
                json.put("description",description);
                json.put("error",error);
                json.put("data",data);

                body = okhttp3.RequestBody.create(APIConstants.CONTENT_TYPE, json.toString());

            } catch (Exception e) {
                Log.d(TAG, "Unexpected error occurred" + e.getMessage());
            }

            // The request is built whether or not the body was created.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://exam-portal.example/api/record-error/")
                    .post(body)
                    .addHeader("Authorization","Bearer "+SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            ((BaseActivity) getActivity()).getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    final String responseData = response.body().string();

                    // A 200 body with a "success" key is logged as recorded; any other 200 body is
                    // logged as it is.
                    if (response.code() == 200) {

                        try{
                            JSONObject res = new JSONObject(responseData);
                            if(res.has("success")) {
                                Log.d(TAG, "Error recorded successfully");
                            }else{
                                Log.d(TAG, "Error -"+responseData);
                            }
                        }catch (Exception e){
                            Log.e(TAG, "Error - "+e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "Error " + responseData);
                    }

                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    // to show Dialog box when internet connection not available
    private void showNoInternetDialogUploadImage() {
        // A dialog that cannot be dismissed by tapping outside; its button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // to show Dialog box when internet connection not available
    private void showNoInternetDialogAddMains() {
        // The retry button starts a new SubmitMainsAnswer, which sends whatever fileIdList holds
        // at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new UploadMainsTestFragment.SubmitMainsAnswer().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // to show Dialog box when internet connection not available
    private void showNoInternetDialogDeleteUpload() {
        // The retry button starts a new DeleteUploadFile, which copies the fileId field as it is
        // when the button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(R.string.search_faqs_try, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new UploadMainsTestFragment.DeleteUploadFile().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }





}
