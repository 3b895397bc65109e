// Stand-in for the ringtone editor, which would outgrow all its callers: it opens for ACTION_EDIT,
// shows which file it was given, and edits nothing.
package com.aldelia.jukebox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RingdroidEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView file = new TextView(this);
        file.setText("Editing " + getIntent().getData());
        setContentView(file);
    }
}
