/*
 * Shows the delete confirmation in the dialog_confirm layout and hands the choice back to the
 * calling screen. OK, Cancel and Back all end in finishWith, so every way out sets a result.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnelor.dv.R;

/**
 * Asks to confirm deleting the chosen files. The result carries dlgType 3 and the boolean
 * "oprateType", true when the user confirmed.
 */
public class ConfirmForActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(R.string.deletefile_tip);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(R.string.deletefile_msg);
        findViewById(R.id.btnDialogOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(true);
            }
        });
        findViewById(R.id.btnDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    /**
     * Always reports RESULT_OK, even for Cancel and Back, so the caller has to read oprateType,
     * not the result code, to learn the answer. setResult comes before finish() so the result is
     * in place when the activity closes.
     */
    private void finishWith(boolean confirmed) {
        Intent data = new Intent();
        data.putExtra("dlgType", 3);
        data.putExtra("oprateType", confirmed);
        setResult(RESULT_OK, data);
        finish();
    }
}
