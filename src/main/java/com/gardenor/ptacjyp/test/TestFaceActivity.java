/*
 * Shows a text input tied to an emoji face panel; pressing submit copies the input's current text
 * into a display TextView.
 */
package com.gardenor.ptacjyp.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.view.faceview.AddFaceView;

public class TestFaceActivity extends BaseActivity {
    private AddFaceView mAddFace;
    private Button btnSubmit;
    private EditText mInput;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_face_widget);
        mInput = (EditText) findViewById(R.id.et_input);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvContent = (TextView) findViewById(R.id.tv_content);
        mAddFace = (AddFaceView) findViewById(R.id.emojicons);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString yields a plain string, so any spans in the input's Editable are not
                // carried into tvContent.
                tvContent.setText(mInput.getText().toString());
            }
        });

        // Links the face panel to the same input field that the submit handler reads.
        mAddFace.boundView(mInput);
    }
}
