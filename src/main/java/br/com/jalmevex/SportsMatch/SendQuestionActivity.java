/*
 * Shows a screen whose content comes entirely from the activity_send_question layout, with no
 * other logic.
 */
package br.com.jalmevex.SportsMatch;

import android.os.Bundle;

import utils.CustomAppCompatActivity;

public class SendQuestionActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_question);
    }

}
