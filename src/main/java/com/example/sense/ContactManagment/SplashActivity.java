/*
 * Shows the data-use and permissions disclosure on first launch and records acceptance in the
 * APP_PREFERENCES preferences. Accept stores IS_ACCEPTED and moves on to ActivityAddContacts,
 * while Cancel closes the app without storing anything. On later launches the stored flag sends
 * the user straight on.
 */
package com.example.sense.ContactManagment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {


    Button btnAccept, btnCancel;
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs =getSharedPreferences("APP_PREFERENCES",MODE_PRIVATE);
        // With the flag set, the activity opens ActivityAddContacts and finishes. No return
        // follows, so the rest of onCreate still sets up the views.
        if(prefs.getBoolean("IS_ACCEPTED",false))openAddContacts();
        btnAccept =(Button)findViewById(R.id.btnAccept);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnAccept.setOnClickListener(this);btnCancel.setOnClickListener(this);
        DocumentView documentView = (DocumentView)findViewById(R.id.doccumentView);
        documentView.getDocumentLayoutParams().setTextAlignment(TextAlignment.JUSTIFIED);
        documentView.setText("App data collection disclosure:\n" +
                "\n" +
                "All the data collected by this app is used only within the app and on your Dropbox account which you log into. The app does not send the data anywhere else. The app developer doesn’t have access to any of your data or accounts.\n" +
                "\n" +
                "App required permissions:\n" +
                "\n" +
                "1- Send SMS: Only user can send SMS.\n" +
                "2- Take pictures and videos: Files are used within the app and Dropbox only.\n" +
                "3- Record audio: These files are used within the app and Dropbox only.\n" +
                "4- Call phone numbers: User can make calls.\n" +
                "5- Read contacts: Enables your contacts to be imported/exported with Dropbox.");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnAccept:

                // commit() writes the flag before returning, so it is stored before this activity
                // finishes.
                prefs.edit().putBoolean("IS_ACCEPTED",true).commit();
                openAddContacts();
                break;
            case R.id.btnCancel:
                // Nothing is saved, so the disclosure appears again on the next launch.
                finish();
                break;
        }
    }
    private void openAddContacts(){
        Intent i = new Intent(this,ActivityAddContacts.class);
        startActivity(i);
        // Finishing removes the splash screen from the back stack, so Back from
        // ActivityAddContacts does not return to it.
        finish();
    }
}
