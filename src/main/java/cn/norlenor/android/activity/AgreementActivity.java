/*
 * Shows the license text bundled with the app. onCreate wires the back button to finishActivity
 * and fills agreementTV with the string that getCopyrightString builds from the asset lic.txt.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AgreementActivity extends BaseActivity {
	private static final String TAG = "AgreementActivity";

	private TextView agreementTV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.backButton);
		back.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				finishActivity(null);
			}
		});
		agreementTV = (TextView) findViewById(R.id.agreementTV);
		agreementTV.setText(getCopyrightString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在切换Activity时，已将baseActivity设置为当前的实例
		App.baseActivity = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads lic.txt from the app's assets as UTF-8, line by line, and returns it as one string. On
	 * any exception it logs the message and returns what was read before the failure, which is
	 * empty if the asset could not be opened.
	 */
	public String getCopyrightString() {

	    InputStream is = null;
	    String filename = "lic.txt";
	    BufferedReader br = null;
	    StringBuffer sb = new StringBuffer();
	    try {
	      is = this.getApplicationContext().getAssets().open(filename);

	      br = new BufferedReader(new InputStreamReader(is, "utf-8"));

	      String str;
	      while ((str = br.readLine()) != null) {
	        // readLine strips line terminators, so each line gets "\r\n" appended: a file with
	        // lines "a" and "b" yields "a\r\nb\r\n".
	        sb.append(str + "\r\n");
	      }

	      is.close();
	      br.close();
	    }
	    catch (Exception e) {
	      Log.e("", "err: " + e.getLocalizedMessage());
	    }
	    finally {
	      // The finally block closes whichever streams were opened, which also covers the path
	      // where an exception skipped the closes in the try block.
	      if (is != null) {
	        try {
	          is.close();
	        }
	        catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	      if (br != null) {
	        try {
	          br.close();
	        }
	        catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	    return sb.toString();
	  }

}
