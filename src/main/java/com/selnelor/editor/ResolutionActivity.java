/*
 * Shows a resolution picker whose choice is written straight into the shared project manager,
 * after which the screen closes with RESULT_OK; Cancel closes it without setting a result.
 */
package com.selnelor.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.ActionCamApp;

public class ResolutionActivity extends Activity {

	private Button btnCancel;
	private RadioGroup radioGroupResolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ve_frag_resolution);

        // Get UI elements.
        btnCancel = (Button) findViewById(R.id.buttonCancel);
        radioGroupResolution = (RadioGroup)findViewById(R.id.radioGroupResolution);

        // Add event listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        radioGroupResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ActionCamApp app = (ActionCamApp)getApplication();
				ProjectManager mgr = app.projectManager;

				// Each preset's third value is a multiple of 1024*1024: 10, 5 and 2 give 10485760,
				// 5242880 and 2097152. An id outside the three cases changes nothing but still
				// returns RESULT_OK below.
				switch(checkedId){
				case R.id.radioButton1080P:
					mgr.setExportResolution(1920, 1080, 10*1024*1024);
					break;
				case R.id.radioButton720P:
					mgr.setExportResolution(1280, 720, 5*1024*1024);
					break;
				case R.id.radioButton480P:
					mgr.setExportResolution(720, 480, 2*1024*1024);
					break;
				}

				Intent intent = new Intent();
				setResult(RESULT_OK,intent);

				finish();
			}
		} );
    }
}
