/*
 * Shows a full-screen welcome dialog with five buttons (about, terms, benefits, FAQ, contact). A
 * tap dismisses the dialog and swaps a matching fragment into the host activity's content_frame,
 * adding it to the back stack. onCreateDialog builds the dialog and wires every button to this
 * fragment's onClick, and onResume registers crash reporting each time the fragment resumes. Web
 * pages open in ShowWebView with "url" and "actionbar_title" arguments, while the China store
 * build uses native fragments for about and FAQ.
 */
package com.tortalin.capitastar.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.pritarel.capitastar.china.R;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {
    
	private Dialog welcome_dialog;
	protected OnDialogClickedListener callback = null;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setContentView must run before initUI, because initUI's findViewById calls search the
		// content set here; without it they would return null and setOnClickListener would throw.
		welcome_dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		welcome_dialog.setContentView(R.layout.android_welcome_dialog);
		welcome_dialog.setCancelable(true);
		initUI(welcome_dialog);
		
		// Copies the window's current attributes first so only width and height change, then
		// stretches both to the parent so the dialog covers the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(welcome_dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		welcome_dialog.getWindow().setAttributes(lp);
		
        return welcome_dialog;
    }
	
	/**
	 * Routes all five buttons to this fragment's single onClick, which tells them apart by view
	 * id.
	 */
	private void initUI(Dialog v){
		Button b_about = (Button) v.findViewById(R.id.b_welcome_about);
		b_about.setOnClickListener(this);
		Button b_tnc = (Button) v.findViewById(R.id.b_welcome_tnc);
		b_tnc.setOnClickListener(this);
		Button b_benefits = (Button) v.findViewById(R.id.b_welcome_benefits);
		b_benefits.setOnClickListener(this);
		Button b_faq = (Button) v.findViewById(R.id.b_welcome_faq);
		b_faq.setOnClickListener(this);
		Button b_contact = (Button) v.findViewById(R.id.b_welcome_contact);
		b_contact.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		checkForCrashes();
	}
	
	/**
	 * Registers the crash manager with the app's configured id; returning true from
	 * shouldAutoUploadCrashes sends stored crash reports without asking the user. Runs on every
	 * onResume, not only the first.
	 */
	private void checkForCrashes() {
        CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
        @Override
        public boolean shouldAutoUploadCrashes() {
             return true;
        }
        });
    }

	@Override
	public void onClick(View v) {
		// Dismisses first so the dialog never stays over the new page; an id that matches no case
		// leaves newFragment null, so the dialog just closes.
		dismiss();
		Fragment newFragment = null;
		
		switch(v.getId()){
			case R.id.b_welcome_about:
				// China store builds show the native StartupAbout page; all other builds load the
				// locale-specific about URL in ShowWebView.
				if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA)
					newFragment = new StartupAbout();
				else{
					Bundle bundle_about = new Bundle();
					bundle_about.putString("url", CapitastarConst.GetCapitastarURLLocale(getActivity(), CapitastarConst.welcomeType.ABOUT));
					bundle_about.putString("actionbar_title", getResources().getString(R.string.about));
					newFragment = new ShowWebView();
					newFragment.setArguments(bundle_about);
				}
				FlurryAgent.logEvent("Show about Capitastar screen");
				break;
			case R.id.b_welcome_tnc:
				Bundle bundle_tnc = new Bundle();
				bundle_tnc.putString("url", CapitastarConst.GetCapitastarURLLocale(getActivity(), CapitastarConst.welcomeType.TNC));
				bundle_tnc.putString("actionbar_title", getResources().getString(R.string.tnc));
				newFragment = new ShowWebView();
				newFragment.setArguments(bundle_tnc);
				FlurryAgent.logEvent("Show terms and conditions screen");
				break;
			case R.id.b_welcome_benefits:
				Bundle bundle_benefits = new Bundle();
				bundle_benefits.putString("url", CapitastarConst.GetCapitastarURLLocale(getActivity(), CapitastarConst.welcomeType.BENEFITS));
				bundle_benefits.putString("actionbar_title", getResources().getString(R.string.benefits));
				newFragment = new ShowWebView();
				newFragment.setArguments(bundle_benefits);
				FlurryAgent.logEvent("Show benefits screen");
				break;
			case R.id.b_welcome_faq:
				// As with about, China uses a native page; the FAQ Flurry event is logged only on
				// the web view path.
				if(CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA)
					newFragment = new StartupFAQ();
				else{
					Bundle bundle_faq = new Bundle();
					bundle_faq.putString("url", CapitastarConst.GetCapitastarURLLocale(getActivity(), CapitastarConst.welcomeType.FAQ));
					bundle_faq.putString("actionbar_title", getResources().getString(R.string.faq));
					newFragment = new ShowWebView();
					newFragment.setArguments(bundle_faq);
					FlurryAgent.logEvent("Show FAQ screen");
				}
				break;
			case R.id.b_welcome_contact:
				newFragment = new StartupContact();
				FlurryAgent.logEvent("Show contact screen");
				break;
		}
		
		// Replaces whatever fills content_frame and records the transaction on the back stack, so
		// Back returns to the previous content.
		if(newFragment != null){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
		}
		
	}
	
	public interface OnDialogClickedListener {
        void onDialogClicked(int option);
    }
	
	public void setOnDialogClickedListener(OnDialogClickedListener l){
        this.callback = l;
    }
}
