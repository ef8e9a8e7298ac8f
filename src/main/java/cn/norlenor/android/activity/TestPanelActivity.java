/*
 * A bare activity that only shows the test_panel layout, with no handlers or data loading.
 */
package cn.norlenor.android.activity;

import android.os.Bundle;

import cn.norlenor.android.R;
import cn.norlenor.android.base.BaseActivity;

public class TestPanelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_panel);
    }
}
