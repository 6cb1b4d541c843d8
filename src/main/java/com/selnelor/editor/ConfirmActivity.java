/*
 * Shows the ve_frag_confirm layout with two buttons, and the choice reaches the calling screen as
 * the result code.
 */
package com.selnelor.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnelor.dv.R;

/**
 * Asks whether to abandon the project being edited: OK finishes with RESULT_OK, Cancel or Back with
 * RESULT_CANCELED.
 */
public class ConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ve_frag_confirm);

        findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets a result; every other way out leaves the default.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
