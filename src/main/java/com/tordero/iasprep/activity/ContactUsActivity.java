/*
 * Shows contact details fetched from the backend's contact-us endpoint in a drawer screen and
 * turns each detail into an action: dialling the phone, composing a mail, opening a map, or
 * opening the FAQ screen. onCreate wires the views and listeners, while onResume starts
 * GetContactDetailsTask. That task's enqueued OkHttp call fills the views on the UI thread and
 * stores the map query and coordinates that the address listener later reads. A network failure
 * offers a non-cancelable retry dialog, and a 401 reply sends the user to LoginActivity.
 */
package com.tordero.iasprep.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.model.contact.Contact;
import com.tordero.iasprep.model.contact.ContactUs;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ContactUsActivity extends BaseDrawerActivity {

    private static final String TAG = ContactUsActivity.class.getSimpleName();

    RelativeLayout contactAddressLayout, contactMailLayout, contactPhoneLayout, contactLayout, contactFaqButton;
    CustomTextView contactAddress, contactMail, contactPhone, contactFaqQuestion, contactFaqText, contactTimings;
    String mapQueryString, latitude, longitude;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        // The returned context is used for the string lookups that follow (toolbar title, FAQ
        // labels, retry dialog), so it must be assigned before setupToolbar, which reads it.
        context = setLocaleBasedOnPref();
        setupToolbar();
        setupDrawer();
        updateName();
        setupContactInfo();

    }

    private void setupToolbar() {
        // toolbar is not declared here, so it is an inherited field; the title is set after
        // setSupportActionBar so that it lands on this toolbar.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.contact_us));
    }

    private void setupContactInfo() {
        contactFaqButton = findViewById(R.id.contactFaqButton);
        contactLayout = findViewById(R.id.contactLayout);
        contactPhoneLayout = findViewById(R.id.contactPhoneLayout);
        contactPhone = findViewById(R.id.contactPhone);
        contactTimings = findViewById(R.id.contactTimings);
        contactMailLayout = findViewById(R.id.contactMailLayout);
        contactMail = findViewById(R.id.contactMail);
        contactAddressLayout = findViewById(R.id.contactAddressLayout);
        contactAddress = findViewById(R.id.contactAddress);
        contactFaqQuestion = findViewById(R.id.contactFaqQuestion);
        contactFaqText = findViewById(R.id.contactFaqText);
        contactFaqQuestion.setText(context.getResources().getString(R.string.look_at_faq));
        contactFaqText.setText(context.getResources().getString(R.string.goto_faq));

        contactFaqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                setIntentFlag(intent);
                startActivity(intent);
            }
        });

        contactPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The phone field may list several numbers separated by commas, and only the first
                // is dialled, e.g. "111,222" gives tel:111; ACTION_DIAL opens the dialer without
                // placing the call.
                if (contactPhone.getText().toString().contains(",")) {
                    intent.setData(Uri.parse("tel:" + contactPhone.getText().toString().split(",")[0]));
                } else {
                    intent.setData(Uri.parse("tel:" + contactPhone.getText()));
                }
                setIntentFlag(intent);
                startActivity(intent);
            }
        });

        contactMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a mail app addressed to the shown email with the subject Enquiry
                // prefilled.
                intent.setData(Uri.parse("mailto:" + contactMail.getText() + "?subject=Enquiry"));
                setIntentFlag(intent);
                startActivity(intent);
            }
        });
        contactAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the coordinates and query saved by the last successful fetch, with the
                // query percent-encoded, e.g. latitude 12.9, longitude 77.5 and query A B give
                // geo:12.9,77.5?q=A%20B; the intent is then limited to the Google Maps app
                // package.
                String uri = "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(mapQueryString);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                setIntentFlag(intent);
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the only way out is to retry: Try Again shows the
     * progress bar and starts a new fetch.
     */
    private void showNoInternetDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactUsActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBar();
                new GetContactDetailsTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fetching on every resume, not just on creation, refreshes the details whenever the user
     * returns from the dialer, mail, map or FAQ screen; each resume starts a new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgressBar();
        new GetContactDetailsTask().execute();
    }

    private class GetContactDetailsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url("https://backend.example/api/contact-us/")
                    .get()
                    .build();
            // enqueue hands the GET to OkHttp and returns, so the callbacks run later on an OkHttp
            // thread; view updates are therefore posted with runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The retry dialog is shown only while isActivityRunning is true;
                            // otherwise the failure just hides the progress bar.
                            if (isActivityRunning)
                                showNoInternetDialog();
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, off the UI thread, because reading it is blocking
                    // I/O; it is then handed to the runnable as a final string.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        Log.d(TAG, "GET Contact details Response - " + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    // Jackson maps the whole reply into Contact and takes its
                                    // ContactUs part; any mapping or field error lands in the
                                    // catch, which shows a toast and leaves the layout's
                                    // visibility unchanged. The timing is wrapped in parentheses,
                                    // e.g. 9am-5pm is shown as (9am-5pm).
                                    ContactUs contactResponse = mapper.readValue(message, Contact.class).getContactUs();
                                    contactPhone.setText(contactResponse.getPhone());
                                    contactTimings.setText("(" + contactResponse.getTiming() + ")");
                                    contactMail.setText(contactResponse.getEmail());
                                    contactAddress.setText(contactResponse.getAddress());
                                    mapQueryString = contactResponse.getMapQueryString();
                                    latitude = contactResponse.getLatitude();
                                    longitude = contactResponse.getLongitude();
                                    // The contact block is made visible only after every field and
                                    // the map values have been set.
                                    contactLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "Error while populating Contact us - " + e.getMessage());
                                    showToast(true, "Error while getting contact details");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 status sends the user to LoginActivity; this screen itself is not
                        // finished here.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while getting contact details - " + message);
                        showToast(true, "Error while getting contact details");
                    }
                    // This is called right after the UI update is posted, so on a 200 reply the
                    // progress bar may be hidden just before the views are filled.
                    hideProgressBar();
                }
            });
            // The returned string is not used: onPostExecute is empty and results are handled in
            // the callbacks.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

}
