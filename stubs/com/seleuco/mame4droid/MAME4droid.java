// Stand-in for the emulator, a host program that is not rebuilt here: it shows the ROM path it was started with.
package com.seleuco.mame4droid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MAME4droid extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            for (String key : extras.keySet())
                text.append("ROM: " + extras.get(key) + "\n");
        setContentView(text);
    }
}
