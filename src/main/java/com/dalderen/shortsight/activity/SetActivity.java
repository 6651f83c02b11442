/*
 * Settings screen that loads three text values and a float toggle from SpUtils and writes each
 * back only when its own button is pressed or the switch changes. Saving the third value and
 * toggling the switch also call into MainActivity through its static mainActivity field, so that
 * field must be set before these controls are used. Other entries open JkjlActivity or
 * AgreementActivity, or close both this screen and MainActivity.
 */
package com.dalderen.shortsight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.dalderen.shortsight.R;
import com.dalderen.shortsight.util.SpUtils;
import com.dalderen.shortsight.util.StatusBarUtil;

//设置界面
public class SetActivity extends AppCompatActivity
{
	Switch st;

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_set );
		StatusBarUtil.setStatusBarColor(this,R.color.green);
		init();
	}
	
	private void init() {

		
		// Declared final so the anonymous click listeners below can capture them.
		final EditText et_hpjl = findViewById( R.id.et_hpjl );
		final EditText et_spjl = findViewById( R.id.et_spjl );
		final EditText et_sj= findViewById( R.id.et_sj );
		st= findViewById( R.id.st );

		et_hpjl.setText( SpUtils.getHp() );
		et_spjl.setText( SpUtils.getSp() );
		et_sj.setText( SpUtils.getSj() );

		Button btn_hpjl = findViewById( R.id.btn_hpjl );
		Button btn_spjl = findViewById( R.id.btn_spjl );
		Button btn_sj = findViewById( R.id.btn_sj );
		btn_hpjl.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Saves the text exactly as typed, with no checking; edits made without pressing
				// the button are not stored.
				SpUtils.saveHp( et_hpjl.getText().toString());

			}
		} );

		btn_spjl.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				SpUtils.saveSp( et_spjl.getText().toString());

			}
		} );

		btn_sj.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				SpUtils.saveSj( et_sj.getText().toString());
				// The value is saved before setHandler is called; if MainActivity.mainActivity is
				// null, this line throws.
				MainActivity.mainActivity.setHandler();
			}
		} );


		// The saved state is set before the listener is attached, so restoring it does not trigger
		// a save or a setFloat call.
		st.setChecked( SpUtils.isF());
		st.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				SpUtils.saveIsFloat( isChecked);
				MainActivity.mainActivity.setFloat( isChecked );
			}
		} );

		findViewById( R.id.tv_finish ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Finishes MainActivity as well as this screen.
				MainActivity.mainActivity.finish();
				finish();
			}
		} );

		findViewById( R.id.btn_jkjl ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivity(new Intent( SetActivity.this, JkjlActivity.class ));
			}
		} );

		findViewById( R.id.tv_xy ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				startActivity(new Intent( SetActivity.this, AgreementActivity.class ));
			}
		} );



	}
	
	/**
	 * Takes a View to match the signature of a layout onClick handler, and only closes this
	 * screen.
	 */
	public void finish( View view ) {
		finish();
	}
}
