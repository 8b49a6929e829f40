/*
 * Binds wallet vouchers to flippable two-sided cards in an Android list, where each row has a
 * front face (title, location, expiry, star, category theme) and a back face (valid-from date,
 * voucher code or QR image, status stamp, countdown). Voucher data comes from voucherList and
 * per-row UI state (star, shown side, code revealed, redemption time) from the parallel
 * voucherExtraInfoList, both indexed by the same position. getView fills recycled rows through a
 * two-part view holder, and the flip methods animate between faces and record the side so the next
 * rebind restores it. Tapping the back mask opens a confirmation dialog that runs a shared
 * AsyncTaskUtilizeVoucher, whose callbacks reveal the code and start a countdown that
 * initTickSchedule refreshes every second by rebinding all rows.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.android.api.AsyncTaskUtilizeVoucher;
import com.tortalin.android.api.OnAsyncTaskCompleteDelegate;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.NumbersUtil;
import com.tortalin.android.util.ScreenBrightnessUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.android.util.Util;
import com.tortalin.android.widget.AutoResizeTextView;
import com.tortalin.capitastar.activity.OffersEWallet;
import com.tortalin.capitastar.model.Voucher;
import com.tortalin.capitastar.model.VoucherCategoryMapping;
import com.tortalin.capitastar.model.VoucherInterface;
import com.tortalin.capitastar.model.VoucherMemberProduct;
import com.tortalin.capitastar.model.VoucherSparkMemberProduct;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

/**
 * Acts as the redemption task's delegate so results come back to this adapter; the clicks that
 * matter are wired per view inside getView.
 */
public class OffersEWalletCardAdapter extends BaseAdapter implements
		OnAsyncTaskCompleteDelegate, OnClickListener {

	public enum CardVoucherType {
		LIFESTYLE, FASHION, ELECTRONICS, LUXURY, FOOD, BEAUTY, ECAT
	}

	/**
	 * Stored per row so getView can put a recycled view on the right side; getView switches on it,
	 * so each entry needs a status set before its row is bound, as a Java switch on a null enum
	 * throws NullPointerException.
	 */
	public enum CardFlipStatus {
		FRONT, BACK
	}

	/**
	 * Per-row UI state kept beside the voucher at the same index; the adapter changes these
	 * objects in place, so the list the caller passed in sees every change.
	 */
	public static class CardExtraInfo {
		/**
		 * Subtype key matched case-insensitively against each VoucherCategoryMapping subtype to
		 * pick the card theme; null goes straight to the CapitaStar entry.
		 */
		public String mType;

		private boolean m_starFlag;
		private CardFlipStatus m_cardFlipStatus;

		/**
		 * Set true once redemption succeeds; while true the back face shows the formatted code
		 * instead of the mask, and it returns to false when the countdown runs out.
		 */
		public boolean m_isShowVoucherCode = false;
		/**
		 * Timestamp from DateTimeUtil.getNow() taken at redemption; the countdown ends 30 minutes
		 * after it.
		 */
		public String validTimerEnd = null;

		public void setStar(boolean v) {
			m_starFlag = v;
		}

		public boolean getStar() {
			return m_starFlag;
		}

		public CardFlipStatus getCardFlipStatus() {
			return m_cardFlipStatus;
		}

		public void setCardFlipStatus(CardFlipStatus status) {
			m_cardFlipStatus = status;
		}
	}

	protected Context context;
	protected ArrayList<VoucherInterface> voucherList;
	protected ArrayList<VoucherCategoryMapping> voucherCategory;
	protected ArrayList<CardExtraInfo> voucherExtraInfoList;
	protected int layoutResourceId;

	/**
	 * Loaded once here; the star click handler picks its toggle direction by comparing the
	 * ImageView's drawable with starSelected using equals, so rows must be given these same
	 * instances.
	 */
	protected Drawable starSelected, starUnselected;

	/**
	 * Static, so one redemption flow at a time is allowed across every adapter instance: the mask
	 * click starts one only while this is null, and cancel, completion and error each reset it to
	 * null.
	 */
	protected static AsyncTaskUtilizeVoucher mAsyncTaskUtilizeVoucher;

	protected Typeface mFontLight, mFontReg;
	/**
	 * Scratch holders overwritten in getView with the row's voucher cast to its concrete type;
	 * they hold whichever row was bound last, so they are only read right after the type check in
	 * the same call.
	 */
	protected VoucherMemberProduct voucherMemberProduct = new VoucherMemberProduct();
	protected VoucherSparkMemberProduct voucherSparkMemberProduct = new VoucherSparkMemberProduct();
	protected Voucher voucher = new Voucher();
	/**
	 * When this is 1, every live card is drawn starred and unstarring removes the row through
	 * deleteCell instead of just clearing its state.
	 */
	protected int mMainType;
	/**
	 * Set from outside; deleteCell animates a removal only when it equals mMainType and otherwise
	 * removes the row at once.
	 */
	protected int mCurrentSelectedMainType;

	/**
	 * Keeps references to the given lists, not copies, so caller and adapter share them;
	 * voucherList and extends_list must stay the same length and order because one position
	 * indexes both.
	 */
	public OffersEWalletCardAdapter(final Context context,
			final int layoutResourceId,
			final ArrayList<VoucherInterface> voucherList, final int type,
			final ArrayList<CardExtraInfo> extends_list,
			final Typeface fontLight, final Typeface fontReg,
			final ArrayList<VoucherCategoryMapping> voucherCategory) {

		this.context = context;
		this.voucherList = voucherList;
		this.layoutResourceId = layoutResourceId;
		this.mMainType = type;
		this.mFontLight = fontLight;
		this.mFontReg = fontReg;
		this.voucherCategory = voucherCategory;

		this.voucherExtraInfoList = extends_list;

		// pre-load resources
		Resources res = context.getResources();
		starSelected = res.getDrawable(R.drawable.ratingsstar_slct);
		starUnselected = res.getDrawable(R.drawable.ratingsstar_unslct);
	}

	/**
	 * Replaces only the voucher list; getCount still follows the extra-info list, so a caller
	 * changing the length must keep that list matched and call notifyDataSetChanged.
	 */
	public void setVoucherList(ArrayList<VoucherInterface> list) {

		this.voucherList = list;
	}

	public void setCurrentSelectedMainType(int type) {
		mCurrentSelectedMainType = type;
	}

	/**
	 * Maps a position within a filtered tab to its index in the full voucherList by counting only
	 * vouchers whose state belongs to the tab. Example: states [2, 0, 1, 2, 1] with mainType 0 and
	 * position 2 skip the 2s, count indexes 1, 2 and 4 as 0, 1, 2, and return 4. A position past
	 * the matches, or an unknown mainType, returns 0.
	 */
	protected int getCurrentPosition(int mainType, int position) {
		int currentItemCount = 0;
		int currentPosition = 0;

		switch (mainType) {
		case 0:
			for (int i = 0; i < voucherList.size(); i++) {
				if (voucherList.get(i).getState() == 0
						|| voucherList.get(i).getState() == 1) {
					if (currentItemCount == position) {
						currentPosition = i;
						break;
					}
					currentItemCount++;
				}
			}
			break;

		case 1:
			for (int i = 0; i < voucherList.size(); i++) {
				if (voucherList.get(i).getState() == 1) {
					if (currentItemCount == position) {
						currentPosition = i;
						break;
					}
					currentItemCount++;
				}
			}
			break;

		case 2:
			for (int i = 0; i < voucherList.size(); i++) {
				if (voucherList.get(i).getState() == 2) {
					if (currentItemCount == position) {
						currentPosition = i;
						break;
					}
					currentItemCount++;
				}
			}
			break;

		default:
			break;
		}

		return currentPosition;
	}

	/**
	 * Counts with the same state rules as getCurrentPosition; for states [2, 0, 1, 2, 1], type 0
	 * gives 3, type 1 gives 2, type 2 gives 2, and any other type gives 0.
	 */
	protected int getCountByType(int type) {
		int count = 0;

		switch (type) {
		case 0:
			for (int i = 0; i < voucherList.size(); i++) {
				if ((voucherList.get(i).getState() == 0)
						|| voucherList.get(i).getState() == 1)
					count++;
			}
			break;

		case 1:
			for (int i = 0; i < voucherList.size(); i++) {
				if (voucherList.get(i).getState() == 1)
					count++;
			}
			break;

		case 2:
			for (int i = 0; i < voucherList.size(); i++) {
				if (voucherList.get(i).getState() == 2)
					count++;
			}
			break;

		default:
			break;
		}

		return count;
	}

	/**
	 * Created in initTickSchedule with the no-argument constructor, which binds it to the calling
	 * thread's Looper, so that call must come from a thread that has one, normally the UI thread.
	 */
	protected Handler handler;
	protected Runnable runnable;

	/**
	 * Starts a one-second loop: the first tick is posted here and each tick reposts itself in
	 * updateTimerTick. A second call replaces handler and runnable, and stopTickSchedule then
	 * reaches only the newest pair.
	 */
	public void initTickSchedule() {
		handler = new Handler();

		runnable = new Runnable() {

			@Override
			public void run() {
				updateTimerTick();
			}
		};

		handler.postDelayed(runnable, 1000); // tick every 1s
	}

	/** Ends the loop that initTickSchedule started, once the list no longer shows this adapter. */
	public void stopTickSchedule() {
		// Covers the case where the loop was never started.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Needs initTickSchedule to have run, since it uses handler directly. Reposting before
	 * rebinding keeps the one-second cadence, and rebinding every visible row is what refreshes
	 * each countdown and lets an expired one move its voucher to state 2.
	 */
	public void updateTimerTick() {
		handler.postDelayed(runnable, 1000); // loop
		notifyDataSetChanged();
	}

	/**
	 * Both faces are made visible for the animation; over 500 ms the back rotates from 0 to -180
	 * and fades out while the front rotates from -180 to -360 and fades in. The star is redrawn
	 * from the stored flag first so the revealed face matches CardExtraInfo.
	 */
	public void flipFront(View v, int position) {

		View contentLayout = v.findViewById(R.id.contentLayout);
		View contentLayout1 = v.findViewById(R.id.contentLayout1);

		contentLayout.setVisibility(View.VISIBLE);
		contentLayout1.setVisibility(View.VISIBLE);
		boolean star = voucherExtraInfoList.get(position).getStar();

		ImageView star_view = (ImageView) contentLayout
				.findViewById(R.id.iv_rating_stars);
		if (star) {
			star_view.setImageDrawable(starSelected);
		} else {
			star_view.setImageDrawable(starUnselected);
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(contentLayout, "rotationY", -180, -360),
				ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1),
				ObjectAnimator.ofFloat(contentLayout1, "rotationY", 0, -180),
				ObjectAnimator.ofFloat(contentLayout1, "alpha", 1, 0));
		set.setDuration(500).start();
		// Recorded at once, not at animation end, so a rebind during the flip already snaps the
		// row to the front.
		voucherExtraInfoList.get(position).setCardFlipStatus(
				CardFlipStatus.FRONT);
	}

	/**
	 * Mirror of flipFront: the front rotates 0 to -180 and fades out while the back rotates -180
	 * to -360 and fades in; the star is left alone because it lives on the front.
	 */
	public void flipBack(View v, int position) {

		View contentLayout = v.findViewById(R.id.contentLayout);
		View contentLayout1 = v.findViewById(R.id.contentLayout1);

		contentLayout.setVisibility(View.VISIBLE);
		contentLayout1.setVisibility(View.VISIBLE);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(contentLayout, "rotationY", 0, -180),
				ObjectAnimator.ofFloat(contentLayout, "alpha", 1, 0),
				ObjectAnimator.ofFloat(contentLayout1, "rotationY", -180, -360),
				ObjectAnimator.ofFloat(contentLayout1, "alpha", 0, 1));
		set.setDuration(500).start();
		voucherExtraInfoList.get(position).setCardFlipStatus(CardFlipStatus.BACK);
	}

	/**
	 * Counts the extra-info list, so it must not exceed voucherList's size or getVoucherItem in
	 * getView reads past the end.
	 */
	@Override
	public int getCount() {
		return voucherExtraInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public VoucherInterface getVoucherItem(int position) {
		return voucherList.get(position);
	}

	public CardExtraInfo getVoucherExtraInfo(int position) {
		return voucherExtraInfoList.get(position);
	}

	public CardFlipStatus getCardFlipStatus(int position) {
		return voucherExtraInfoList.get(position).getCardFlipStatus();
	}

	/**
	 * Views are inflated and looked up only for a fresh row; a recycled row reuses its tag, so
	 * every field that varies by voucher is set again below on each call, including hiding stamps
	 * and masks, or values from the previous voucher would stay visible.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			VoucherMainViewHolder mainViewHolder = new VoucherMainViewHolder();
			ViewHolder viewHolder = new ViewHolder();

			// front layout
			viewHolder.mainView = row.findViewById(R.id.contentLayout);
			viewHolder.title = (AutoResizeTextView) row
					.findViewById(R.id.tv_ewallet_card_title);
			viewHolder.mall = (AutoResizeTextView) row
					.findViewById(R.id.tv_ewallet_card_location);
			viewHolder.expiry = (TextView) row
					.findViewById(R.id.tv_ewallet_card_expiring);
			viewHolder.expiry_label = (TextView) row
					.findViewById(R.id.tv_ewallet_card_expiring_label);
			viewHolder.star = (ImageView) row
					.findViewById(R.id.iv_rating_stars);
			viewHolder.category = (ImageView) row
					.findViewById(R.id.iv_ewallet_category);
			viewHolder.flip = (ImageView) row.findViewById(R.id.iv_ewallet_flip);
			viewHolder.frontRedeem = (RelativeLayout) row
					.findViewById(R.id.layout_ewallet_redeemed);
			viewHolder.frontStamp = (TextView) row
					.findViewById(R.id.tv_ewallet_redeemed);
			viewHolder.description = (AutoResizeTextView) row
					.findViewById(R.id.tv_ewallet_description);
			viewHolder.subcategory = (AutoResizeTextView) row
					.findViewById(R.id.tv_ewallet_category);

			// setThemeColorMethod overwrites this title colour whenever a theme is applied below.
			String tv_ewallet_card_title_color = context
					.getString(android.R.color.black);
			viewHolder.title.setTextColor(Color
					.parseColor(tv_ewallet_card_title_color));
			mainViewHolder.m_frontViewHolder = viewHolder;

			// back layout
			ViewHolder viewHolder1 = new ViewHolder();
			viewHolder1.mainView = row.findViewById(R.id.contentLayout1);
			viewHolder1.from = (TextView) row
					.findViewById(R.id.tv_ewallet_card_validfrom1);
			viewHolder1.voucher = (TextView) row
					.findViewById(R.id.tv_ewallet_card_voucherno1);
			viewHolder1.mask = (ImageView) row.findViewById(R.id.blur_image);
			viewHolder1.validTimerLabel = (TextView) row
					.findViewById(R.id.tv_ewallet_card_validtimer_label1);
			viewHolder1.validTimer = (TextView) row
					.findViewById(R.id.tv_ewallet_card_validtimer);
			viewHolder1.backRedeem = (RelativeLayout) row
					.findViewById(R.id.layout_ewallet_redeemed1);
			viewHolder1.backStamp = (TextView) row
					.findViewById(R.id.tv_ewallet_redeemed1);
			viewHolder1.category = (ImageView) row
					.findViewById(R.id.iv_ewallet_category1);
			viewHolder1.qr_mask = row.findViewById(R.id.view_ewallet_category1_mask);
			
			mainViewHolder.m_backViewHolder = viewHolder1;

			// The tag lets later calls reach both faces without repeating findViewById.
			row.setTag(mainViewHolder);

		}

		// A position at or past getCount leaves the row unbound and returns it as it was.
		if (position < getCount()) {

			CardFlipStatus cardFlipStatus = voucherExtraInfoList.get(position)
					.getCardFlipStatus();

			ViewHolder viewHolder = ((VoucherMainViewHolder) row.getTag())
					.m_frontViewHolder;
			ViewHolder viewHolder1 = ((VoucherMainViewHolder) row.getTag())
					.m_backViewHolder;
			View contentLayout = viewHolder.mainView;
			View contentLayout1 = viewHolder1.mainView;

			final View rowView = row;
			// Final copies so the listeners created below capture this row's voucher and view
			// rather than whatever the shared fields hold later.
			final VoucherInterface vouch = getVoucherItem(position);

			// voucher types: 0 = voucher, 1 = member product, 2 = spark member product
			if (vouch.getType() == 0) {
				voucher = (Voucher) vouch;
			} else if (vouch.getType() == 2) {
				voucherSparkMemberProduct = (VoucherSparkMemberProduct) vouch;
			} else if (vouch.getType() == 1) {
				voucherMemberProduct = (VoucherMemberProduct) vouch;
			}

			final String title_str = vouch.getVoucherName();
			String location_str = vouch.getIssueLocationCode();
			String shortDescription_str = vouch.getShortDescription();

			// For the two product types the collect location replaces both description and
			// location, so the mall line shows it whichever branch wins.
			if (vouch.getType() == 1) {
				shortDescription_str = voucherMemberProduct
						.getIntendedCollectLocation();
				location_str = voucherMemberProduct.getIntendedCollectLocation();
			} else if (vouch.getType() == 2) {
				shortDescription_str = voucherSparkMemberProduct
						.getIntendedCollectLocation();
				location_str = voucherSparkMemberProduct.getIntendedCollectLocation();
			}

			// Nulls become empty strings because isEmpty is called on shortDescription_str below.
			if (shortDescription_str == null)
				shortDescription_str = "";

			if (location_str == null)
				location_str = "";

			String expiry_str = vouch.getExpiryDate();
			String validfrom_str = vouch.getValidFrom();
			String issueddate_str = vouch.getIssuedDate();
			String voucherno_str = vouch.getVoucherNumber();
			String description_str = "";

			// Only a description that passes StringUtil.checkStringForNullEmpty and is not the
			// text "null" in any case is shown; otherwise description_str stays empty.
			if (vouch.getType() == 0) {
				if (StringUtil.checkStringForNullEmpty(voucher
						.getVoucherDescription())) {
					if (!voucher.getVoucherDescription().equalsIgnoreCase(
							"null")) {
						description_str = voucher.getVoucherDescription();
					} else {
						description_str = "";
					}
				}

			} else if (vouch.getType() == 1) {
				if (StringUtil.checkStringForNullEmpty(voucherMemberProduct
						.getDescription())) {
					if (!voucherMemberProduct.getDescription()
							.equalsIgnoreCase("null")) {
						description_str = voucherMemberProduct
								.getDescription();
					} else {
						description_str = "";
					}
				}
			} else if (vouch.getType() == 2) {
				if (StringUtil.checkStringForNullEmpty(voucherSparkMemberProduct
						.getDescription())) {
					if (!voucherSparkMemberProduct.getDescription()
							.equalsIgnoreCase("null")) {
						description_str = voucherSparkMemberProduct
								.getDescription();
					} else {
						description_str = "";
					}
				}
			}

			String category_str = "";

			// The label is the voucher's own subtype for type 0, filtered the same way as the
			// description, and a fixed label for each product type.
			if (vouch.getType() == 0) {
				if (StringUtil.checkStringForNullEmpty(voucher
						.getVoucherSubType())) {
					if (!voucher.getVoucherSubType()
							.equalsIgnoreCase("null")) {
						category_str = voucher.getVoucherSubType();
					} else {
						category_str = "";
					}
				}
			} else if (vouch.getType() == 1) {
				category_str = "eCatalogue";
			} else if (vouch.getType() == 2) {
				category_str = "SPARKS";
				LogUtil.L("spark voucher : "
						+ voucherSparkMemberProduct.getVoucherName()
						+ ", serial no : "
						+ voucherSparkMemberProduct.getSerialNo()
						+ ", status : "
						+ voucherSparkMemberProduct.getStatus());
			}

			viewHolder.title.setTypeface(mFontReg);
			viewHolder.title.setText(title_str);

			viewHolder.mall.setTypeface(mFontLight);
			viewHolder.mall.setText(shortDescription_str.isEmpty() ? location_str
					: shortDescription_str);

			viewHolder.description.setTypeface(mFontReg);
			viewHolder.description.setText(description_str);

			viewHolder.subcategory.setTypeface(mFontReg);
			viewHolder.subcategory.setText(category_str);

			viewHolder.expiry.setTypeface(mFontReg);
			String expiry_format = DateTimeUtil.parse_dateMMM(expiry_str);
			viewHolder.expiry.setText(expiry_format);

			viewHolder.expiry_label.setTypeface(mFontLight);

			ImageView star = viewHolder.star;
			boolean isStarred = voucherExtraInfoList.get(position).getStar();

			// states: 0 = normal, 1 = saved, 2 = used
			if (vouch.getState() == 2) {
				star.setVisibility(View.INVISIBLE);
				star.setEnabled(false);
			} else {
				star.setVisibility(View.VISIBLE);
				star.setEnabled(true);

				if (isStarred || mMainType == 1) {
					voucherExtraInfoList.get(position).setStar(true);
					star.setImageDrawable(starSelected);
				} else {
					star.setImageDrawable(starUnselected);
				}
			}

			// A new listener is set on every bind so position and vouch refer to the row's current
			// voucher after recycling.
			star.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Direction comes from the drawable instance rather than CardExtraInfo, so it
					// depends on starSelected being the exact object set above.
					if (((ImageView) v).getDrawable().equals(starSelected)) {
						((ImageView) v).setImageDrawable(starUnselected);
						voucherExtraInfoList.get(position).setStar(false);

						OffersEWallet.setVoucherAsFav(context,
								vouch.getVoucherNumber(), false);

						// deleteCell also sets the removed voucher's state to 0, matching the else
						// branch.
						if (mMainType == 1) {
							deleteCell(rowView, position, 0);
						} else
							vouch.setState(0);
					} else {
						((ImageView) v).setImageDrawable(starSelected);
						voucherExtraInfoList.get(position).setStar(true);

						voucherList.get(position).setState(1);

						OffersEWallet.setVoucherAsFav(context,
								vouch.getVoucherNumber(), true);
					}
				}
			});

			// USED and COLLECTED share the redeemed stamp and EXPIRED gets its own; both faces get
			// it, tilted -45 degrees. getStatus must not return null here because equalsIgnoreCase
			// is called on its result.
			if (voucherList.get(position).getStatus().equalsIgnoreCase("USED")
					|| voucherList.get(position).getStatus()
							.equalsIgnoreCase("COLLECTED")) {
				viewHolder.frontStamp.setText(context
						.getString(R.string.ewallet_redeemed));
				viewHolder.frontRedeem.setVisibility(View.VISIBLE);
				viewHolder.frontRedeem.setRotation(-45);

				viewHolder1.backStamp.setText(context
						.getString(R.string.ewallet_redeemed));
				viewHolder1.backRedeem.setVisibility(View.VISIBLE);
				viewHolder1.backRedeem.setRotation(-45);
			} else if (voucherList.get(position).getStatus()
					.equalsIgnoreCase("EXPIRED")) {
				viewHolder.frontStamp.setText(context
						.getString(R.string.ewallet_expired));
				viewHolder.frontRedeem.setVisibility(View.VISIBLE);
				viewHolder.frontRedeem.setRotation(-45);

				viewHolder1.backStamp.setText(context
						.getString(R.string.ewallet_expired));
				viewHolder1.backRedeem.setVisibility(View.VISIBLE);
				viewHolder1.backRedeem.setRotation(-45);
			} else {
				// Reset for any other status because the row may be recycled from a stamped card.
				viewHolder.frontRedeem.setVisibility(View.INVISIBLE);
				viewHolder.frontRedeem.setRotation(0);

				viewHolder1.backRedeem.setVisibility(View.INVISIBLE);
				viewHolder1.backRedeem.setRotation(0);
			}

			// Redemption starts only when the code is not yet shown, the voucher is not in state 2
			// and no redemption is pending in any adapter, since the task field is static. The
			// task is created before the dialog so the dialog's buttons find it, and a fresh one
			// is made each time because an AsyncTask can execute only once.
			viewHolder1.mask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!getVoucherExtraInfo(position).m_isShowVoucherCode
							&& vouch.getState() != 2
							&& mAsyncTaskUtilizeVoucher == null) {
						mAsyncTaskUtilizeVoucher = new AsyncTaskUtilizeVoucher(
								context, OffersEWalletCardAdapter.this);

						showRedeemDialog(
								context,
								context.getResources().getString(
										R.string.mvoucher_redeem_dialog_title),
								context.getResources().getString(
										R.string.mvoucher_redeem_dialog_message),
								vouch.getVoucherNumber(), position, v);

					}
				}
			});

			// Type 0 shows a static back image and hides the QR hotspot; product types show a QR
			// image scaled to 120 dp square, e.g. 360 px at density 3.0, centred with no further
			// scaling.
			if (vouch.getType() == 0) {
				viewHolder1.qr_mask.setVisibility(View.INVISIBLE);
				viewHolder1.category.setImageDrawable(context.getResources().getDrawable(R.drawable.backvoucher_img_2x));
			} else if (vouch.getType() == 1 || vouch.getType() == 2) {
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.qrcode);
				int width = (int) (120 * context.getResources().getDisplayMetrics().density);
				int height = (int) (120 * context.getResources().getDisplayMetrics().density);
				Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, width, height, true);
				
				if (vouch.getType() == 1) {
					viewHolder1.category.setScaleType(ScaleType.CENTER);
					viewHolder1.category.setImageBitmap(bitmapResized);
					
				} else if (vouch.getType() == 2) {
					viewHolder1.category.setScaleType(ScaleType.CENTER);
					viewHolder1.category.setImageBitmap(bitmapResized);
				}
				
				viewHolder1.qr_mask.setVisibility(View.VISIBLE);
				// The current brightness mode and level are read before opening the QR dialog and
				// passed to AlertUtil.showQRDialog with the resolver; if the mode setting is
				// missing, the exception skips the level read too and both stay 0.
				viewHolder1.qr_mask.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						ContentResolver cResolver = context.getContentResolver();
		            	int brightness = 0, isAutoBrightness = 0;
		                
		                try {
		                	isAutoBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		                	brightness = ScreenBrightnessUtil.getScreenBrightness(context);
		                } catch (SettingNotFoundException e) {
		                    Log.e("Error", "Cannot access system brightness");
		                    e.printStackTrace();
		                }
		                
		                Log.e("Error", "show qr dialog");
		                // The member number comes from the concrete class, so each cast matches
		                // the type just checked.
		                if (vouch.getType() == 1) {
							AlertUtil.showQRDialog(context, cResolver, title_str, ((VoucherMemberProduct) vouch).getMemberNumber(), vouch.getVoucherNumber(), brightness, isAutoBrightness);
							
						} else if (vouch.getType() == 2) {
							AlertUtil.showQRDialog(context, cResolver, title_str, ((VoucherSparkMemberProduct) vouch).getMemberNumber(), vouch.getVoucherNumber(), brightness, isAutoBrightness);
							
						}
		            	
					}
				});
			}

			String validfrom_format = DateTimeUtil
					.parse_dateMMM(validfrom_str);
			viewHolder1.from.setText(validfrom_format);

			// Only type 0 vouchers hide their code behind the mask until redeemed; product types
			// always show their serial number, with dashes added by NumbersUtil.voucherFormat.
			if (vouch.getType() == 0) {
				viewHolder1.mask.setVisibility(View.VISIBLE);

				boolean isShowVoucherCode = getVoucherExtraInfo(position).m_isShowVoucherCode;

				// After redemption the mask is made transparent and the code is shown with dashes
				// inserted by NumbersUtil.voucherFormat.
				if (isShowVoucherCode) {
					viewHolder1.voucher
							.setText(NumbersUtil.voucherFormat(voucherno_str,
									NumbersUtil.voucherDashLength));

					viewHolder1.mask.setAlpha(0f);

					String validTimerEnd = getVoucherExtraInfo(position).validTimerEnd;
					if (!Util.isEmptyOrNull(validTimerEnd)) {
						setValidTimerVisibility(viewHolder1, View.VISIBLE);

						// The countdown target is validTimerEnd plus 30 minutes; fields 1 and 2 of
						// the difference array are printed as two two-digit numbers, e.g. 5 and 7
						// give "05:07".
						String expireSoonDate = DateTimeUtil
								.addMillisecondsToDateString(validTimerEnd, 30 * 60 * 1000); // 30mins later

						int[] timeDiff = DateTimeUtil.getDateDiffInArray(
								expireSoonDate, DateTimeUtil.getNow());

						// When their sum turns negative the window is over: the code is hidden
						// again and the voucher moves to state 2, which the next tick's rebind
						// draws as expired with a clear mask that no longer starts redemption.
						if ((timeDiff[1] + timeDiff[2]) >= 0) {
							String validTimer = String.format("%02d:%02d",
									(int) timeDiff[1], (int) timeDiff[2]);
							viewHolder1.validTimer.setText(validTimer);
						} else {
							getVoucherExtraInfo(position).m_isShowVoucherCode = false;
							voucherList.get(position)
									.setState(2);
						}
					}
				} else {

					// Unredeemed vouchers get an opaque mask prompting redemption; used ones get a
					// cleared mask and the expired text.
					setValidTimerVisibility(viewHolder1, View.INVISIBLE);

					if (vouch.getState() != 2) {
						viewHolder1.voucher.setText(context
								.getString(R.string.ewallet_voucher_redeem));
						viewHolder1.mask.setAlpha(1f);
					} else {
						viewHolder1.voucher.setText(context
								.getString(R.string.ewallet_voucher_expired));
						viewHolder1.mask.setAlpha(0f);
					}

				}

			} else if (vouch.getType() == 1) {

				viewHolder1.voucher
						.setText(NumbersUtil.voucherFormat(
								voucherMemberProduct.getSerialNo(),
								NumbersUtil.voucherDashLength));

				viewHolder1.mask.setVisibility(View.INVISIBLE);

				setValidTimerVisibility(viewHolder1, View.INVISIBLE);

			} else if (vouch.getType() == 2) {

				viewHolder1.voucher
						.setText(NumbersUtil.voucherFormat(
								voucherSparkMemberProduct.getSerialNo(),
								NumbersUtil.voucherDashLength));

				viewHolder1.mask.setVisibility(View.INVISIBLE);

				setValidTimerVisibility(viewHolder1, View.INVISIBLE);

			}

			
			// set card from voucher category list
			if (position < getCount()) {
				if (getVoucherExtraInfo(position).mType != null) {
					String type = getVoucherExtraInfo(position).mType;

					// The first entry whose subtype matches the card's type is used. Without
					// one, the first CapitaStar entry's theme applies. With no categories, the
					// generic panel, icon and colour apply.
					if (!voucherCategory.isEmpty()) {
						// fallback remembers the first CapitaStar entry seen before any exact
						// match; an exact match resets it so the fallback is not applied on top.
						// Each mapping's subtype must be non-null and its colour a string
						// Color.parseColor accepts, or the bind throws.
						int fallback = -1;
						for (int i = 0; i < voucherCategory.size(); i++) {
							if (voucherCategory.get(i).getSubtype()
									.equalsIgnoreCase(type)) {
								setThemeColor(viewHolder,
										voucherCategory.get(i).getBackground(),
										voucherCategory.get(i).getFlip_icon(),
										Color.parseColor(voucherCategory.get(i).getColor()));

								fallback = -1;
								break;
							} else if (fallback < 0 && voucherCategory.get(i).getSubtype()
									.equalsIgnoreCase(
											Voucher.voucherSubTypeCapitastar)) {
								fallback = i;
							}
						}
						// With neither an exact nor a CapitaStar entry, fallback stays -1 and no
						// theme is set on this bind.
						if (fallback >= 0) {
							setThemeColor(viewHolder,
									voucherCategory.get(fallback).getBackground(),
									voucherCategory.get(fallback).getFlip_icon(),
									Color.parseColor(voucherCategory.get(fallback).getColor()));
						}
					} else {
						setThemeColor(viewHolder,
								R.drawable.genericpanels,
								R.drawable.generic_flipicon,
								context.getResources().getColor(
										R.color.ewallet_generic));
					}

				} else {
					// Without a type only the CapitaStar entry is looked for; if none exists the
					// theme is left unchanged.
					if (!voucherCategory.isEmpty()) {
						for (int i = 0; i < voucherCategory.size(); i++) {
							if (voucherCategory.get(i).getSubtype()
									.equalsIgnoreCase(
											Voucher.voucherSubTypeCapitastar)) {
								setThemeColor(viewHolder,
										voucherCategory.get(i).getBackground(),
										voucherCategory.get(i).getFlip_icon(),
										Color.parseColor(voucherCategory.get(i).getColor()));

								break;
							}
						}
					} else {
						setThemeColor(viewHolder,
								R.drawable.genericpanels,
								R.drawable.generic_flipicon,
								context.getResources().getColor(
										R.color.ewallet_generic));
					}
				}
			}

			// Snaps the row to the stored side without animation, which also undoes any alpha,
			// rotation or visibility a flip left on a recycled view.
			switch (cardFlipStatus) {
			case BACK:
				contentLayout.setAlpha(0.0f);
				contentLayout1.setAlpha(1.0f);
				contentLayout1.setRotationY(1);

				contentLayout.setVisibility(View.INVISIBLE);
				contentLayout1.setVisibility(View.VISIBLE);

				break;

			default:
				contentLayout.setAlpha(1.0f);
				contentLayout1.setAlpha(0.0f);
				contentLayout.setRotationY(0);

				contentLayout.setVisibility(View.VISIBLE);
				contentLayout1.setVisibility(View.INVISIBLE);
				break;
			}

		}

		return row;
	}

	/**
	 * Overload for themes whose images are decoded bitmaps; the int overload below takes resource
	 * ids, as the generic theme does.
	 */
	private void setThemeColor(ViewHolder viewHolder, Bitmap background,
			Bitmap icon, int color) {

		viewHolder.category.setImageBitmap(background);
		viewHolder.flip.setImageBitmap(icon);

		setThemeColorMethod(viewHolder, color);
	}

	private void setThemeColor(ViewHolder viewHolder, int background_id,
			int icon_id, int color) {
		viewHolder.category.setImageResource(background_id);
		viewHolder.flip.setImageResource(icon_id);

		setThemeColorMethod(viewHolder, color);
	}

	/**
	 * Only title, location and expiry text take the theme colour; description and subcategory keep
	 * their layout colours.
	 */
	private void setThemeColorMethod(ViewHolder viewHolder, int color) {
		viewHolder.title.setTextColor(color);
		viewHolder.mall.setTextColor(color);
		viewHolder.expiry.setTextColor(color); // txt date
		viewHolder.expiry_label.setTextColor(color);
	}

	/**
	 * Static, so it reaches the adapter only through the static task field. Proceed runs the task
	 * with voucher number, position and the tapped view, which return as params 0 to 2 in
	 * onCompleteListener; cancelling, by back key or the negative button, clears the task so a new
	 * redemption can start.
	 */
	public static void showRedeemDialog(Context context, String title,
			String message, final String voucherNo, final int position,
			final View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mAsyncTaskUtilizeVoucher = null;
					}
				})
				.setPositiveButton(context.getString(R.string.proceed),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Checked because the static field can have been cleared by
								// another flow before Proceed is pressed.
								if (mAsyncTaskUtilizeVoucher != null) {
									mAsyncTaskUtilizeVoucher.execute(voucherNo,
											position, v, null, null, null, null);
								}

								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mAsyncTaskUtilizeVoucher = null;

								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	private void setValidTimerVisibility(ViewHolder view, int visibility) {
		view.validTimer.setVisibility(visibility);
		view.validTimerLabel.setVisibility(visibility);
	}

	/**
	 * Removes the row from both lists at the same index so they stay aligned. When this adapter's
	 * tab is on screen the row first collapses and the lists change in the animation end callback;
	 * otherwise removal happens at once.
	 */
	private void deleteCell(final View v, final int index, final int state) {

		if (mMainType != mCurrentSelectedMainType) {
			voucherList.get(index).setState(state);
			voucherList.remove(index);

			voucherExtraInfoList.remove(index);
			notifyDataSetChanged();
		} else {
			AnimationListener animationListener = new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					voucherList.get(index).setState(state);
					voucherList.remove(index);

					voucherExtraInfoList.remove(index);
					notifyDataSetChanged();

				}
			};

			collapse(v, animationListener);
		}
	}

	/**
	 * Shrinks the view's height linearly from its measured height; e.g. 300 px at interpolated
	 * time 0.4 becomes 300 - 120 = 180 px. At time 1 the original height is written back, since
	 * the view is reused for another row after the data change.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.getLayoutParams().height = initialHeight;
					v.requestLayout();
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Stored as the row's tag; one ViewHolder class serves both faces, and each instance fills
	 * only its own face's fields.
	 */
	protected class VoucherMainViewHolder {
		ViewHolder m_frontViewHolder;
		ViewHolder m_backViewHolder;
	}

	protected class ViewHolder {
		View mainView;

		// front layout
		AutoResizeTextView title;
		AutoResizeTextView mall;
		ImageView star;
		TextView expiry;
		TextView expiry_label;
		ImageView category;
		ImageView flip;

		RelativeLayout frontRedeem;
		TextView frontStamp;

		AutoResizeTextView description; // tv_ewallet_description
		AutoResizeTextView subcategory; // tv_ewallet_category

		// back layout
		TextView from;
		TextView voucher;
		ImageView mask;

		TextView status;

		TextView validTimerLabel;
		TextView validTimer;

		RelativeLayout backRedeem;
		TextView backStamp;

		View qr_mask;
	}

	/**
	 * params follow the execute call: params[1] is the Integer position and params[2] the tapped
	 * mask view. On success the code is revealed, the countdown start is stamped with the current
	 * time, and the mask fades out while the rebind also makes it transparent. The task field is
	 * cleared on both outcomes so another redemption can start.
	 */
	@Override
	public void onCompleteListener(boolean result, Object... params) {
		if (result) {
			Integer position = (Integer) params[1];
			View v = (View) params[2];

			LogUtil.L(String.format("%s %s", params[0], position));

			getVoucherExtraInfo(position).m_isShowVoucherCode = true;
			getVoucherExtraInfo(position).validTimerEnd = DateTimeUtil
					.getNow();

			ObjectAnimator.ofFloat(v, "alpha", 0).start();
			notifyDataSetChanged();
		}

		mAsyncTaskUtilizeVoucher = null;
	}

	@Override
	public void onErrorListener() {
		// Only frees the slot; the row stays masked, so the user can try again.
		mAsyncTaskUtilizeVoucher = null;
	}

	@Override
	public void onClick(View v) {
	}
}
