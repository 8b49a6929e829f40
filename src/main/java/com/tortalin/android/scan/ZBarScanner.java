/*
 * Scanner screen built on ZBarScannerActivity that adds an up button, a custom action bar title
 * font and crash reporting.
 */
package com.tortalin.android.scan;

import android.view.MenuItem;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.capitastar.util.CapitastarConst;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class ZBarScanner extends ZBarScannerActivity {

	@Override
	public void initialise() {
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarFont.changeFont(this, this.getResources().getString(R.string.menu_scan_qr));
		// Action bar changes are made before handing over to the parent's initialise.
		super.initialise();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
            case android.R.id.home:
            	// The up arrow acts like the back key; every other item goes to the parent.
            	onBackPressed();
            	handled = true;
            	break;
            default:
            	handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// HockeyApp crash reporting
		checkForCrashes();
	}
	
	private void checkForCrashes() {
		// Registration runs on each onResume, and crashes are uploaded without asking the user.
		CrashManager.register(this, CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}
}
