/*
 * Builds one ViewPager page per entry in myCards, all inside the constructor, and hands these
 * prebuilt views to the pager from the pageView list. The default card shows the member name,
 * member number, QR code and instruction text, and also loads a back image. Other cards show an
 * expiry date instead. Background image URLs come from benefitCards, matched case-insensitively by
 * benefit code. Once a front image loads, the text sizes are scaled to the measured image width.
 * Flip state lives on each MyCardsModel, so the flip methods and getCardFlipStatus read and write
 * the same model objects the pages were built from.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.QRCodeGenerator;
import com.tortalin.android.widget.MyCardsResizableImageView;
import com.tortalin.capitastar.model.BenefitCardsModel;
import com.tortalin.capitastar.model.MyBenefitCardsModel;
import com.tortalin.capitastar.model.MyCardsModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class MyCardsPagerAdapter extends PagerAdapter {

	private Context mContext;
	
	/**
	 * Holds the same list as the MyBenefitCardsModel passed in. Page count, flip state, titles and
	 * URLs are all read from it by position.
	 */
	private ArrayList<MyCardsModel> myCards;
	/**
	 * Lookup table for background URLs. It is searched only by getBgUrlByType and
	 * getBgBackUrlByType.
	 */
	private ArrayList<BenefitCardsModel> benefitCards;
	
	boolean checkDefault=false;

	private DisplayImageOptions options;
	private View mCurrentView;
	
	/**
	 * Views inflated once in the constructor, indexed by pager position. instantiateItem reuses
	 * them instead of inflating on demand.
	 */
	private ArrayList<View> pageView;

	class ItemView {
		Bitmap cardsBg;
	}

	/**
	 * myCards must be assigned before the loop, because getCount reads myCards.size(). With an
	 * empty list no pages are built. The context is cast to Activity to get its LayoutInflater, so
	 * a non-Activity context would fail here.
	 */
	public MyCardsPagerAdapter(Activity context, MyBenefitCardsModel pages) {
		this.mContext = context;
		this.myCards = pages.myCards;
		this.benefitCards = pages.benefitCards;

		options = new DisplayImageOptions.Builder()
		.build();

		pageView = new ArrayList<View>();
		for(int i=0; i<getCount(); i++){
			
			index=i;
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			// Inflated with no parent; the view is attached to the pager's container later, in
			// instantiateItem.
			View pageview = inflater.inflate(R.layout.list_item_my_cards, null);
			
			final MyCardsResizableImageView imageView = (MyCardsResizableImageView) pageview.findViewById(R.id.ivImage);
			final MyCardsResizableImageView imageViewBack = (MyCardsResizableImageView) pageview.findViewById(R.id.ivImageBack);
			final MyCardsResizableImageView qrCode = (MyCardsResizableImageView) pageview.findViewById(R.id.ivQRCode);
			final ImageView infoImage = (ImageView) pageview.findViewById(R.id.ivInfoImage);
			final TextView expiredDate = (TextView) pageview.findViewById(R.id.tvExpiredDate);
			final TextView memberName = (TextView) pageview.findViewById(R.id.tvMemberName);
			final TextView memberNo = (TextView) pageview.findViewById(R.id.tvMemberNo);
			final TextView instruction = (TextView) pageview.findViewById(R.id.tvInstruction);
			
			// The QR code and member fields are filled on every page, but only the default-card
			// branch below makes them visible.
			QRCodeGenerator.initBarcodeResizable(mContext, qrCode, CapitastarConfig.getMemberNo(mContext));
			memberName.setText(CapitastarConfig.getName(context));
			memberNo.setText(CapitastarConfig.getMemberNo(context));

			if (myCards.get(i).isDefaultCard()) {
				memberName.setVisibility(View.VISIBLE);
				memberNo.setVisibility(View.VISIBLE);
				expiredDate.setVisibility(View.INVISIBLE);
				infoImage.setVisibility(View.VISIBLE);
				qrCode.setVisibility(View.VISIBLE);
				instruction.setVisibility(View.VISIBLE);
				
				String loadBgBackUrl = getBgBackUrlByType(myCards.get(i).getBenefitCode());
				
				// Each loading listener has its own ProgressDialog. It is shown when loading
				// starts and dismissed on completion, failure or cancellation, so every finished
				// load closes its dialog.
				ImageLoader.getInstance().displayImage(loadBgBackUrl, imageViewBack, new SimpleImageLoadingListener() {
					ProgressDialog progressDialog;
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressDialog.dismiss();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressDialog.dismiss();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressDialog.dismiss();
					}
				});
			
			} else {
				memberName.setVisibility(View.INVISIBLE);
				memberNo.setVisibility(View.INVISIBLE);
				expiredDate.setVisibility(View.VISIBLE);
				infoImage.setVisibility(View.VISIBLE);
				qrCode.setVisibility(View.INVISIBLE);
				instruction.setVisibility(View.INVISIBLE);
			}
			
			LogUtil.L("card : " + i + "," + myCards.get(i).getBenefitCode() + ", " + myCards.get(i).getBenefitName());
			
			// The expiry text is set only when a non-empty date exists; otherwise the TextView
			// keeps its layout text. The date goes through DateTimeUtil.parse_date and is then
			// inserted into the benefit_card_expire format string.
			if (myCards.get(i).getExpiryDate() != null && !myCards.get(i).getExpiryDate().equals("")) {
				String expiredDateFormat = DateTimeUtil.parse_date(myCards.get(i).getExpiryDate());
				expiredDateFormat = String.format(mContext.getString(R.string.benefit_card_expire), expiredDateFormat);
				LogUtil.L("expired : " + expiredDateFormat + ", " + i);
				expiredDate.setText(expiredDateFormat);
			}
			
			// Can be null when no benefit card matches this card's code. The null URL is still
			// passed to the loader.
			String loadBgUrl = getBgUrlByType(myCards.get(i).getBenefitCode());
			
			ImageLoader.getInstance().displayImage(loadBgUrl, imageView, new SimpleImageLoadingListener() {
				ProgressDialog progressDialog;
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressDialog.dismiss();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressDialog.dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressDialog.dismiss();
					
					// measure(0, 0) uses unspecified size specs, so the measured width is the
					// view's own desired width and does not depend on the parent.
					imageView.measure(0, 0);
					LogUtil.L("imageview : " + index + ", " + imageView.getMeasuredWidth());
					
					// Text sizes are set in raw pixels from the image width using integer
					// division. For example, a 500 px width gives 500/25 = 20 px here and 500/35 =
					// 14 px for the instruction.
					expiredDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageView.getMeasuredWidth() / 25);
					memberName.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageView.getMeasuredWidth() / 25);
					memberNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageView.getMeasuredWidth() / 25);
					
					instruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageView.getMeasuredWidth() / 35);
					
				}
			});
			
			pageView.add(pageview);
		}
	}
	
	public MyCardsModel.CardFlipStatus getCardFlipStatus(int position) {
		return myCards.get(position).getCardFlipStatus();
	}
	
	/**
	 * Changes only the stored status; the caller is responsible for animating or redrawing the
	 * page.
	 */
	public void flipCardBack(int position) {
		myCards.get(position).setCardFlipStatus(MyCardsModel.CardFlipStatus.BACK);
	}
	
	public void flipCardFront(int position) {
		myCards.get(position).setCardFlipStatus(MyCardsModel.CardFlipStatus.FRONT);
	}
	
	public int index = 0;
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
           // Returns the prebuilt view for this position. It is tagged with the position so
           // callers can tell which card a view belongs to.
           View page = pageView.get(position);
           page.setTag(position);

           container.addView(page);

        return page;
    }
	
	/**
	 * Linear scan in which the first matching benefit code wins, ignoring case. Returns null when
	 * nothing matches. getBgBackUrlByType repeats the same search but returns the back-image URL.
	 */
	private String getBgUrlByType(String type) {
		for (int i=0; i<benefitCards.size(); i++) {
			if (benefitCards.get(i).getBenefitCode().equalsIgnoreCase(type)) {
				return benefitCards.get(i).getRecommended();
			}
		}
		
		return null;
	}
	
	private String getBgBackUrlByType(String type) {
		for (int i=0; i<benefitCards.size(); i++) {
			if (benefitCards.get(i).getBenefitCode().equalsIgnoreCase(type)) {
				return benefitCards.get(i).getRecommendedBack();
			}
		}
		
		return null;
	}
	
	public String getPageUrlByPosition(int position) {
		return myCards.get(position).getOpenUrl();
	}
	
	public String getTitle(int position) {
		return myCards.get(position).getBenefitName();
	}
	
	public boolean getDefaultCardStatus(int position) {
		return myCards.get(position).isDefaultCard();
	}

	
	@Override
	public int getCount() {
		return myCards.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object returned by instantiateItem is the page view itself, so identity of the
		// view and key is enough.
		return view.equals(object);
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in pageView, so it can be added again when the page
        // returns.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this whenever the visible page changes; getCurrentView returns the last
        // view recorded here.
        mCurrentView = (View) object;
    }

    public View getCurrentView() {
        return mCurrentView;
    }

}
