package br.com.jalmevex.SportsMatch;

import android.os.Bundle;
import android.view.View;

import utils.CustomAppCompatActivity;

import views.TopBarStyle2;

/**
 * Shows the text of the terms of use and the privacy policy; both the terms and the privacy rows
 * of the profile and settings screens open it. The top bar's button and Back close it.
 */
public class TermsOfUseActivity extends CustomAppCompatActivity {

    TopBarStyle2 topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        topBar = (TopBarStyle2) findViewById(R.id.topBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
