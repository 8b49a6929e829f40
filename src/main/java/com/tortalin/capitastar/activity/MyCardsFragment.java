/*
 * Shows the logged-in member's cards in a ViewPager with a circle page indicator. onCreateView
 * configures the shared ImageLoader, then does one of three things: starts JsonGetMyCards with the
 * token from CapitastarConfig.getIC, shows an offline crouton, or swaps in LoginMain. The task
 * resolves the member number by SOAP, then fetches benefit cards and the member's cards as JSON.
 * onPostExecute keeps only CREATED cards and binds the pager adapter. If no activity is attached
 * at that point, it parks the model in storeCardModel for onActivityCreated to bind. Taps on the
 * pager either open SimpleWebviewActivity for non-default cards or flip the default card, with the
 * adapter tracking each page's flip state.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalin.android.adapter.MyCardsPagerAdapter;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.model.MyBenefitCardsModel;
import com.tortalin.capitastar.model.MyCardsModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritarel.capitastar.china.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MyCardsFragment extends BaseFragment implements View.OnTouchListener{   
	private ViewPager viewPager;
	private MyCardsPagerAdapter adapter;

	private MyBenefitCardsModel storeCardModel; //KEPT WHEN ACTIVITY IS NULL, ADAPTER IS UPDATED IN onActivityCreated.

	private View view;

	
	private String TAG="MyCardsFragment.class";
	/**
	 * Shared between the task and onPause. onPause dismisses it and sets it to null, so a later
	 * onPostExecute finds null and skips dismissing.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * oldX and newX hold the x positions of ACTION_DOWN and ACTION_UP. A horizontal movement
	 * smaller than sens (5 px) counts as a tap, not a swipe.
	 */
	float oldX = 0, newX = 0, sens = 5; //FOR TOUCH DRAG

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_cards, container, false);

		// Five loader threads and a 50 MB disc cache. The singleton is initialised every time the
		// view is created.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
		.threadPoolSize(5)
		.discCacheSize(50 * 1024 * 1024) // 50 Mb
		.build();
		ImageLoader loader = ImageLoader.getInstance();
		
		loader.init(config);

		viewPager = (ViewPager) view.findViewById(R.id.vpMyCards);
		
		if(CapitastarConfig.loginCheck(getActivity())){
			if(NetworkManager.isConnected(getActivity())){
				// The token is resolved to a member number in doInBackground via a TOKEN-type
				// profile search.
				new JsonGetMyCards().execute(CapitastarConfig.getIC(getActivity()));
			}else{
				AlertUtil.persistCrouton(getActivity(), getActivity().getResources().getString(R.string.networkMessage),(ViewGroup) view);
			}			
		}else{
			Bundle bundle = new Bundle();
			// MemberOffers uses 1 for the same key.
			bundle.putInt("from_class",4);
			
			Fragment fragment = new LoginMain();
			fragment.setArguments(bundle);
			
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		}		
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();	

		checkForCrashes();

		LogUtil.L("ONSRESUME");
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Dismissing here avoids leaving the dialog attached to an activity that is going away.
		if ( progressDialog != null && progressDialog.isShowing() )
			progressDialog.dismiss();
		progressDialog = null;
		
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// storeCardModel is only set when onPostExecute finished while no activity was attached.
		if(storeCardModel != null){
			LogUtil.L("REUPDATE ADAPTER");
			updateAdapter(storeCardModel);
		}
	}
	
	/**
	 * Performs the same binding as onPostExecute: hide the empty-card text, set a fresh adapter,
	 * attach this touch listener, then link the indicator to the pager.
	 */
	private void updateAdapter(MyBenefitCardsModel cardModel){
		((TextView) view.findViewById(R.id.tvEmptyCard)).setVisibility(View.GONE);
		adapter = new MyCardsPagerAdapter(getActivity(), cardModel);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		viewPager.setOnTouchListener(this);
		CirclePageIndicator titleIndicator = (CirclePageIndicator) view.findViewById(R.id.vpTitles);
		titleIndicator.setViewPager(viewPager);
	}
	
	private void checkForCrashes() {		
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	//STARTS FOR CARD TOUCHES
	@Override
	public boolean onTouch(View v, MotionEvent event) {				
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN: //Record left location
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			newX = event.getX();
			// Example: down at x=100 and up at x=103 gives a difference of 3, which is below 5, so
			// it is a tap. Up at x=160 is treated as a swipe: the coordinates reset and false lets
			// the ViewPager scroll.
			if(Math.abs( oldX - newX ) < sens){ // If sensitivity ok, it's a "Click"

				int pageAt = viewPager.getCurrentItem();
				
				LogUtil.L(adapter.getDefaultCardStatus(pageAt)+", "+pageAt);
				
				//IF NOT DEFAULT CARD [ WILL DIRECT TO SIMPLE WEBVIEW ACTIVITY ]
				if(!adapter.getDefaultCardStatus(pageAt)){
					String url = adapter.getPageUrlByPosition(pageAt);

					Log.d("url", "url : "+url);

					// A null or empty page URL makes the tap do nothing.
					if(url != null && !url.equals("")){
						Intent intent = new Intent();
						intent.setClass(getActivity(), SimpleWebviewActivity.class);
						intent.putExtra(SimpleWebviewFragment.WEBVIEW_TITLE,adapter.getTitle(pageAt));
						intent.putExtra(SimpleWebviewFragment.WEBVIEW_URL,url);
						startActivity(intent);
					}
				}else{
					// BACK flips the card to its front; any other status flips it to its back.
					switch (adapter.getCardFlipStatus(pageAt)) { //ONLY DEFAULT CARD SHOW ANIMATIONERS
						case BACK:
							LogUtil.L("flip status "+adapter.getCardFlipStatus(pageAt));
							flipFront(adapter.getCurrentView(), pageAt);
							break;
						default:
							LogUtil.L("flip status "+adapter.getCardFlipStatus(pageAt));
							flipBack(adapter.getCurrentView(), pageAt);
							break;
						}
				}
				
				
				// Consuming the tap's ACTION_UP keeps the pager from acting on it; ACTION_DOWN
				// always returns false so the pager still sees every gesture start.
				return true;
			} else {
				oldX = 0;
				newX = 0;
				//Swiping
			}
			break;
		}

		return false;
	}

	//CARD ANIMATION
	public void flipFront(View view, int position){ //DEFAULT CARD ONLY
		LogUtil.L("position : "+position);
		final View front = view.findViewById(R.id.contentLayout);
		final View back = view.findViewById(R.id.contentLayoutBack);
		
		front.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		
	    AnimatorSet flip = new AnimatorSet();
	    
	    ObjectAnimator oa_FRONT_flip = ObjectAnimator.ofFloat(front, "rotationY", -180f, -360f);
	    ObjectAnimator oa_FRONT_fade = ObjectAnimator.ofFloat(front, "alpha", 0f, 1f);
	    ObjectAnimator oa_BACK_flip = ObjectAnimator.ofFloat(back, "rotationY", 0f, -180f);
        ObjectAnimator oa_BACK_fade = ObjectAnimator.ofFloat(back, "alpha", 1f, 0f);
        
        flip.playTogether(oa_FRONT_flip, oa_FRONT_fade, oa_BACK_flip, oa_BACK_fade);
        flip.setDuration(500).start();
        
        LogUtil.L("running : "+flip.isRunning());
        
        adapter.flipCardFront(position);
	}
	
	/**
	 * Mirror of flipFront: the front turns 0 to -180 and fades out while the back turns -180 to
	 * -360 and fades in, then the adapter marks the page as flipped to its back.
	 */
	public void flipBack(View view, int position){ //DEFAULT CARD ONLY
		LogUtil.L("position : "+position);
		final View front = view.findViewById(R.id.contentLayout);
		final View back = view.findViewById(R.id.contentLayoutBack);
		
		front.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		
	    AnimatorSet flip = new AnimatorSet();
	    
	    ObjectAnimator oa_FRONT_flip = ObjectAnimator.ofFloat(front, "rotationY", 0f, -180f);
	    ObjectAnimator oa_FRONT_fade = ObjectAnimator.ofFloat(front, "alpha", 1f, 0f);
	    ObjectAnimator oa_BACK_flip = ObjectAnimator.ofFloat(back, "rotationY", -180f, -360f);
        ObjectAnimator oa_BACK_fade = ObjectAnimator.ofFloat(back, "alpha", 0f, 1f);
        
        flip.playTogether(oa_FRONT_flip, oa_FRONT_fade, oa_BACK_flip, oa_BACK_fade);
        flip.setDuration(500).start();
        
        LogUtil.L("running : "+flip.isRunning());
        
        adapter.flipCardBack(position);
	}
	//ENDS FOR CARD ANIMATION

	//STARTS FOR FETECHING MyCard CONTENT
	private class JsonGetMyCards extends AsyncTask<String, Void, MyBenefitCardsModel>{
		/**
		 * Set on the background thread when the fetch throws. onPostExecute reads it to skip
		 * binding and show the error instead.
		 */
		private Exception e = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Needs an attached activity, as the task is started from onCreateView.
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
		}

		@Override
		protected MyBenefitCardsModel doInBackground(String... params) {
			MyBenefitCardsModel myBenefitCards = new MyBenefitCardsModel();

			SoapRequest soapRequest = new SoapRequest(getActivity());
			JsonRequest jsonGetMyCard = new JsonRequest();
									
			try {
				// A null member number throws on equals, which the catch records in e like any
				// other failure.
				String memberNo = soapRequest.requestSearchProfileGetField(getActivity(), params[0], SoapRequest.searchType.TOKEN);
				
				if(!memberNo.equals("Member does not exist")){
					String benefitUrl = CapitastarConst.URL_benefit_cards;
					myBenefitCards.benefitCards = jsonGetMyCard.jsonGetBenefitCards(getActivity(), benefitUrl);
					
					// The cards URL is the member base path, then "/", the member number and the
					// cards subpath.
					String url = SoapConst.URL_JSON_member+"/"+memberNo+SoapConst.URL_JSON_my_cards_subpath;
					myBenefitCards.myCards = jsonGetMyCard.jsonGetMyCards(getActivity(), url, memberNo);
				}else{
					// A null model makes onPostExecute bind nothing and show no error.
					myBenefitCards = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any partially filled model is still returned, but onPostExecute ignores it
				// because e is set.
				this.e = e;
			}
			return myBenefitCards;
		}

		@Override
		protected void onPostExecute(MyBenefitCardsModel result) {
			super.onPostExecute(result);

			LogUtil.L("test");
			
			if(e == null) {
				// Both lists must be present; otherwise nothing is bound and no error is shown.
				if(result != null && result.myCards != null && result.benefitCards != null){

					MyBenefitCardsModel cardModel= new MyBenefitCardsModel();
					cardModel.benefitCards = result.benefitCards;
					
					// Only cards with status CREATED are shown
					ArrayList<MyCardsModel> mycard = new ArrayList<MyCardsModel>();
					for (int i = 0; i < result.myCards.size(); i++) {
						if(result.myCards.get(i).getStatus().equalsIgnoreCase("CREATED"))
							mycard.add(result.myCards.get(i));
					}
					cardModel.myCards = mycard;
					
					// With no CREATED cards the adapter is not set, so the empty-card text stays
					// as laid out.
					if(mycard.size() > 0) {
						
						if(getActivity() != null) {
						    ((TextView) view.findViewById(R.id.tvEmptyCard)).setVisibility(View.GONE);
							adapter = new MyCardsPagerAdapter(getActivity(), cardModel);
							viewPager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							viewPager.setOnTouchListener(MyCardsFragment.this);
							CirclePageIndicator titleIndicator = (CirclePageIndicator) view.findViewById(R.id.vpTitles);
							titleIndicator.setViewPager(viewPager);
						}
						else{
							LogUtil.L("GETACTIVITY IS NULL");
							// Bound later by onActivityCreated once an activity is available.
							storeCardModel = cardModel;
						}
					}
				}
			}
					
			// True exactly when e is non-null.
			if (e instanceof Exception){
				if(isAdded()){
					Crouton.makeText(getActivity(), getResources().getString(R.string.error_header)+" "+e.getMessage(), Style.ALERT).show();
				}
			}
			
			LogUtil.L("test finished");

			// progressDialog is null here if onPause ran first.
			if ( progressDialog != null && progressDialog.isShowing() )
				progressDialog.dismiss();
		}
	}
	//ENDS FOR FETECHING MyCard CONTENT
}
