/*
 * Shows the server's message explaining why the user is blocked. onCreate inflates the layout and
 * starts GetBlockUserInfo, which only enqueues an OkHttp GET sent without an Authorization header.
 * On a 200 reply the callback puts the message field into blockText on the UI thread. A 401 opens
 * LoginActivity, while network failures, unreadable bodies and other status codes end in a toast.
 */
package com.tordero.iasprep.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BlockUserActivity extends BaseActivity {


    private static String TAG = BlockUserActivity.class.getSimpleName();
    CustomTextView blockText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);

        blockText = (CustomTextView) findViewById(R.id.blockText);


        new GetBlockUserInfo().execute();
    }



    /**
     * doInBackground returns right after enqueueing, so its result and onPostExecute go unused;
     * the OkHttp callback does the work.
     */
    public class GetBlockUserInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
        }

        @Override
        protected String doInBackground(String... strings) {

            Request request = new Request.Builder()
                    .url("https://app.example/api/blocked-user/")
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true,getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myResponse = response.body().string();

                    Log.d(TAG, "User Info -" + myResponse);

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(myResponse);
                                    // A body that is not JSON or has no message key falls into the
                                    // catch and is shown raw in a toast.
                                    blockText.setText(jsonObject.getString("message"));


                                } catch (Exception e) {
                                    Log.e(TAG, "Error while getting User Info - " + e.getMessage());
                                    showToast(true, myResponse);
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while getting User Info" + myResponse);
                        showToast(true, "Error while switching Hindi language");
                    }
                }
            });
            return "kuchbhi";
        }
    }

}
