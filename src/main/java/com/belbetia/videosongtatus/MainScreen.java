/*
 * Ties the two buttons of the main_screen layout to plain startActivity calls that carry no
 * extras, and replaces the default back action. Nothing here calls finish, so this screen stays on
 * the stack under each screen it opens.
 */
package com.belbetia.videosongtatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belbetia.videosongstatus.R;

import unnamed.ExitActivity;

/**
 * The home screen: it opens the video lists (MainActivity) and the downloads (MyCreation). Back
 * opens the exit screen.
 */
public class MainScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        findViewById(R.id.videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, MainActivity.class));
            }
        });
        findViewById(R.id.creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, MyCreation.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back never closes this screen itself; leaving the app goes
        // through ExitActivity.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
