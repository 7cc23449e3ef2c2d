package org.ppsspp.ppsspp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the emulator activity, a whole host program that is not rebuilt here: it shows the
 * path of the game image it was handed.
 */
public class PpssppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView path = new TextView(this);
        path.setText(String.valueOf(getIntent().getData()));
        setContentView(path);
    }
}
