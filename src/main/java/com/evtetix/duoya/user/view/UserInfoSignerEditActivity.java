/*
 * Edits a signature text: the current value arrives in the "value" intent extra and is shown with
 * the cursor at its end and a remaining-character hint. The title's right button sends the text
 * back under the same "value" key with RESULT_OK and closes the screen. onCreate runs initView,
 * setListener, then setValue, so the watcher is attached before setText and the initial value also
 * passes through EditTextUtil. setValue then writes its own hint, replacing whatever the watcher
 * put in tip_tv. Empty input is refused with a toast and the screen stays open.
 */
package com.evtetix.duoya.user.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.welnevan.lib.util.EditTextUtil;

public class UserInfoSignerEditActivity extends BaseActivity {

    EditText input_et;
    TextView tip_tv;
    /**
     * Character limit shared by the watcher and the hint; a 12-character value leaves 还可输入18字.
     */
    int maxNum = 30;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_info_edit_signer, R.mipmap.back_btn, R.mipmap.edit_ok);
        initView();
        setListener();
        setValue();
    }

    @Override
    public void initView() {
        title_center_tv.setText(R.string.my_info_edit_signer_title);
        title_left_iv.setVisibility(View.VISIBLE);
        title_right_iv.setVisibility(View.VISIBLE);

        input_et = (EditText) findViewById(R.id.input_et);
        tip_tv = (TextView) findViewById(R.id.tip_tv);

    }

    @Override
    public void setListener() {
        input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // EditTextUtil receives the field, the hint view and maxNum on every change,
                // including the setText in setValue.
                EditTextUtil.setEditViewContent(getApplicationContext(), s, input_et, tip_tv, maxNum, "");
            }
        });
    }

    @Override
    public void setValue() {
        String value = getIntent().getStringExtra("value");
        // A null or empty extra becomes "", so the field and the hint still get set.
        if (CommStringUtil.isNullOrNothing(value)) {
            value = "";
        }

        input_et.setText(value);

        // Puts the cursor after the last character so typing appends to the existing text.
        Selection.setSelection(input_et.getText(), input_et.getText().length());

        // Clamped at 0, so a value longer than maxNum shows 0 instead of a negative count.
        int len = maxNum - input_et.getText().length();
        String val = String.format("还可输入%d字", len > 0 ? len : 0);
        tip_tv.setText(val);
    }

    private int editStart;
    private int editEnd;
    private CharSequence temp;

    /**
     * Whether the text counts as empty is decided by HStringUtil; any other text is returned as
     * typed.
     */
    @Override
    public void titleRightEvent(View v) {

        String val = input_et.getText().toString();
        if (HStringUtil.isNullOrNothing(val)) {
            HToastUtil.showShort("请输入签名");
        } else {
            Intent intent = new Intent();
            intent.putExtra("value", val);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
