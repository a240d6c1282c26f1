// Stand-in for the QR scanner screen com.zxing.android.CaptureActivity (a local zxing fork, not
// published): there is no camera scanner here, so it says so and returns nothing.
package com.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫一扫不可用：这是扫码界面的替代品，不会返回结果。");
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
