package io.almezo.landmark;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.almezo.common.R;

/**
 * Landmark picker started by ApplyDelegate for "ApplyLandmark" with startActivityForResult.
 */
public class LandmarkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landmark);
    }
}
