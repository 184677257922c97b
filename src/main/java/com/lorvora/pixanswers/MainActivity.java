package com.lorvora.pixanswers;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.lorvora.pixanswers.fragments.GridViewFragment;

import lt.studentai.pixanswers.R;

/**
 * The launcher activity. It only hosts GridViewFragment, which puts its own view in the action bar.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new GridViewFragment())
                    .commit();
        }
    }
}
