/*
 * Routes the launch by device language: Spanish goes to MainActivity in a new task, any other
 * language to EquillizerActivity. The splash then finishes so Back does not return to it.
 */
package com.bellarex.equallizerplus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class Splash extends SherlockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language_code;

        Locale current = getResources().getConfiguration().locale;
        Log.d("Locale", "Locale= " + current);
        String localeName = current.toString();
// Extract Language code
        language_code = localeName.substring(0, 2);
        Log.d("Locale2", "Locale2= " + language_code);

        if (!language_code.equals("es")) {
            Intent t = new Intent(getApplicationContext(), EquillizerActivity.class);
            startActivity(t);
            finish();

        } else {
            Intent t = new Intent(getApplicationContext(), MainActivity.class);
            t.addCategory(Intent.CATEGORY_HOME);
            t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(t);
            finish();

        }

    }


}
