/*
 * Settings screen that keeps an IP address and a default QR text in the default SharedPreferences.
 * Saved values are loaded on create and shown only if they pass validation. Each save button
 * validates its field, commits it, copies it into the matching QRConstant static so other code
 * sees the new value at once, and shows a toast; invalid input is silently ignored.
 */
package com.cydalia.android.enigmacode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cydalia.WccApplication;
import com.cydalia.util.QRConstant;
import com.cydalia.util.Validator;

public class IPDoneActivity extends Activity{
	
	private EditText editIP, editQR;
	private Button btnIPSave, btnQRSave;
	private String ipaddress, defaultqr;
	private SharedPreferences sharepre = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ipdoneactivity); 
        ((WccApplication)getApplication()).globalInit();
        
		sharepre = PreferenceManager.getDefaultSharedPreferences(this);
		// "" is the default when nothing has been saved; the isIP and isEffective checks below
		// keep such values out of the fields.
		ipaddress = sharepre.getString("ipaddress", "");
		defaultqr = sharepre.getString("defaultqr", "");
		
        editIP = (EditText) findViewById(R.id.ipdone_ip_edit);
        editQR = (EditText) findViewById(R.id.ipdone_qr_edit);
        btnIPSave = (Button) findViewById(R.id.ipdone_btn_saveip); 
        btnQRSave = (Button) findViewById(R.id.ipdone_btn_saveqr); 
        
        if(Validator.isIP(ipaddress) ){   	
            editIP.setText(ipaddress);
        }
        
        if(Validator.isEffective(defaultqr) ){   	
            editQR.setText(defaultqr);
        }
        
        btnIPSave.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ipaddress = editIP.getText().toString();
				
				if(Validator.isIP(ipaddress) ){   	
					// commit writes synchronously, and only then is the shared static updated.
					sharepre.edit().putString("ipaddress", ipaddress).commit();
					QRConstant.QRIPADDRESS = ipaddress;
					Toast.makeText(IPDoneActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
        });
        
        btnQRSave.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				defaultqr = editQR.getText().toString();
				
				// The QR text only has to be effective, not of any particular form.
				if(Validator.isEffective(defaultqr) ){   	
					sharepre.edit().putString("defaultqr", defaultqr).commit();
					QRConstant.QRDEFAULT = defaultqr;
					Toast.makeText(IPDoneActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
        });
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


}
