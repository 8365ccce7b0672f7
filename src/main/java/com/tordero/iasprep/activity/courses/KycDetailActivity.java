/*
 * Binds the six EditText fields of a KYC form under a toolbar titled for KYC, and defines
 * PostKycInfo, which posts a JSON body through the base activity's REST client. loadDataFromApi
 * shows the progress bar and starts the task. Each response path shows a toast and hides the bar
 * on the UI thread, while a network failure hides it only if the activity is still running.
 */
package com.tordero.iasprep.activity.courses;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class KycDetailActivity extends BaseBackActivity {

    private static final String TAG = KycDetailActivity.class.getSimpleName();

    private EditText firstNameText;
    private EditText lastNameText;
    private EditText addressText;
    private EditText cityText;
    private EditText stateText;
    private EditText panCardText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_detail);
        // toolbar is inherited from BaseBackActivity, and it must be installed as the support
        // action bar before getSupportActionBar() returns it for the title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Complete your KYC");
        setKyc();
    }

    private void setKyc() {
        firstNameText = (EditText) findViewById(R.id.firstNameText);
        lastNameText = (EditText) findViewById(R.id.lastNameText);
        addressText = (EditText) findViewById(R.id.addressText);
        cityText = (EditText) findViewById(R.id.cityText);
        stateText = (EditText) findViewById(R.id.stateText);
        panCardText = (EditText) findViewById(R.id.panCardText);
    }

    private void loadDataFromApi(){
        // The progress bar is shown first so every callback of the task has one to hide.
        showProgressBar();
        new PostKycInfo().execute();
    }

    /**
     * doInBackground only builds and enqueues the request. enqueue returns at once, so the task
     * completes before any response arrives, and all result handling lives in the OkHttp
     * callbacks.
     */
    private class PostKycInfo extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            RequestBody body = null;
            try{
                JSONObject jsonObject = new JSONObject();
                // The JSON body carries a single field, grant_type.
                jsonObject.put("grant_type","password");

                body = RequestBody.create(APIConstants.CONTENT_TYPE,jsonObject.toString());
            }catch (Exception e){
                showToast(true,"Unexpected error occurred while Logging in");
            }
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/add-billing-address/")
                    .post(body)
                    .build();

            // OkHttp delivers these callbacks on its own thread, so all toasts and progress-bar
            // changes are posted with runOnUiThread.
            getRESTClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG,"Request Failure - "+e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Guarded by the base class's isActivityRunning flag, so no UI
                                    // work is done for an activity no longer running.
                                    if (isActivityRunning)
                                        hideProgressBar();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read before the status check so the error branch can log
                            // it; only HTTP 200 counts as success, and any other code shows the
                            // error toast.
                            final String message = response.body().string();
                            if (response.code() == 200){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(true,"KYC details submitted");
                                        hideProgressBar();
                                    }
                                });
                            }else {
                                Log.e(TAG,"Error while Submitting Info"+message);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(true,"Error while Submitting Info");
                                        hideProgressBar();
                                    }
                                });
                            }
                        }
                    });
            // The returned string only reaches onPostExecute, which does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
