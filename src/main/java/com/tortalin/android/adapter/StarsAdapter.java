/*
 * Lists star records, where each item's getType chooses how it is drawn. Type 0 items are cast to
 * MyStarTransactionModel and show the date, mall, optional merchant, purchase amount with
 * currency, points, a rating star and a coloured, localised status. Type 1 items are cast to
 * MyStarAlertModel and show only the date, mall, status and rating star. getLocalisationByStatus
 * turns status strings into string resources. Rows are recycled through a ViewHolder tag, so each
 * branch sets again every visibility and width it depends on. isEnabled turns off rows whose item
 * is already rated.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.MyStarAlertModel;
import com.tortalin.capitastar.model.MyStarTransactionInterface;
import com.tortalin.capitastar.model.MyStarTransactionModel;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class StarsAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<MyStarTransactionInterface> menuItems;
	ViewHolder holder;
	int layoutResourceId;
	int position_temp;


	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
	 */
	public StarsAdapter(Context context, int layoutResourceId, ArrayList<MyStarTransactionInterface> data) {
		this.context = context;
		if(data == null){
			this.menuItems = new ArrayList<MyStarTransactionInterface>();
		}
		else{
			this.menuItems = data;
		}
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		holder = null;

		// Both stay null for a type other than 0 or 1, and then the recycled row is returned with
		// its old content.
		MyStarTransactionModel menuItemsTransactionModel = null;
		MyStarAlertModel menuItemsAlertModel = null;

		if(row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.mall= (TextView)row.findViewById(R.id.tv_stars_mall);
			holder.store = (TextView)row.findViewById(R.id.tv_stars_store);
			holder.amount = (TextView)row.findViewById(R.id.tv_stars_amount);
			holder.divider = (TextView)row.findViewById(R.id.tv_stars_divider);
			holder.date = (TextView)row.findViewById(R.id.tv_stars_date);
			holder.stars = (TextView)row.findViewById(R.id.tv_stars_points);
			holder.status = (TextView)row.findViewById(R.id.tv_stars_status);
			holder.rating_stars = (ImageView)row.findViewById(R.id.iv_rating_stars);
			holder.rating_layout = (RelativeLayout)row.findViewById(R.id.rl_stars_rating);
			holder.stars_amount = (LinearLayout)row.findViewById(R.id.layout_stars_amount_item);
			holder.stars_points = (LinearLayout)row.findViewById(R.id.layout_stars_item);

			// Capped at half the screen width, for example 540 px on a 1080 px screen; the alert
			// branch later widens mall to the full width, so the transaction branch sets half
			// again.
			holder.mall.setMaxWidth((int)(DeviceUtil.getScreenWidth(context) / 2));
			holder.store.setMaxWidth((int)(DeviceUtil.getScreenWidth(context) / 2));

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}


		if(menuItems.get(position).getType() == 0){
			menuItemsTransactionModel = new MyStarTransactionModel();
			// Throws ClassCastException if a type 0 item is not a MyStarTransactionModel.
			menuItemsTransactionModel = (MyStarTransactionModel)menuItems.get(position);
		}
		else if(menuItems.get(position).getType() == 1){
			menuItemsAlertModel = new MyStarAlertModel();
			menuItemsAlertModel = (MyStarAlertModel)menuItems.get(position);
		}


		if(menuItemsTransactionModel != null){

			holder.date.setText(menuItemsTransactionModel.getDate());

			holder.mall.setText(menuItemsTransactionModel.getMall());

			// The merchant must pass checkStringForNullEmpty and must not be the text "null" in
			// any case. Otherwise store and divider become INVISIBLE, which keeps their space in
			// the layout.
			if(StringUtil.checkStringForNullEmpty(menuItemsTransactionModel.getMerchant()) && !menuItemsTransactionModel.getMerchant().equalsIgnoreCase("null")){
				holder.store.setText(menuItemsTransactionModel.getMerchant());
				holder.store.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
			}
			else{
				holder.store.setText(null);
				holder.store.setVisibility(View.INVISIBLE);
				holder.divider.setVisibility(View.INVISIBLE);
			}

			// A negative sum leaves the amount text as it was.
			if(menuItemsTransactionModel.getPurchases_sum().getAmount() >= 0){
				double points_temp = 0.0;
				points_temp = menuItemsTransactionModel.getPurchases_sum().getAmount();
				// The currency is appended only when there are purchases and a currency: 12.5 with
				// "CNY" shows "12.5 CNY", and with no purchases it shows "12.5".
				if(menuItemsTransactionModel.getPurchases().isEmpty() || !StringUtil.checkStringForNullEmpty(menuItemsTransactionModel.getPurchases_sum().getCurrency())){
					holder.amount.setText(String.valueOf(points_temp));
				}
				else{
					holder.amount.setText(String.valueOf(points_temp) + " " + menuItemsTransactionModel.getPurchases_sum().getCurrency());
				}
			}

			int points_temp = 0;
			// The cast drops the fraction, so 7.9 points show as "7".
			points_temp = (int)menuItemsTransactionModel.getPoints_sum().getAmount();
			holder.stars.setText(String.valueOf(points_temp));

			// For example "Earned" shows " ● " and then the mystar_earned string; an unmapped type
			// shows only " ● ".
			holder.status.setText(" ● " + getLocalisationByStatus(context, menuItemsTransactionModel.getPoints_sum().getType()));

			// Matching here is case-sensitive while getLocalisationByStatus is not, so "max of
			// day" is localised but takes the final else branch.
			if(menuItemsTransactionModel.getPoints_sum().getType().equals("Max of day")){
				holder.mall.setMaxWidth((int)(DeviceUtil.getScreenWidth(context) / 2));
				holder.store.setVisibility(View.VISIBLE);
				holder.stars_points.setVisibility(View.INVISIBLE);
				holder.stars_amount.setVisibility(View.VISIBLE);
				holder.rating_layout.setVisibility(View.VISIBLE);
				holder.status.setText(" ● " + getLocalisationByStatus(context, menuItemsTransactionModel.getPoints_sum().getType()));
				holder.status.setTextColor(context.getResources().getColor(R.color.stars_list_status_red));
			}
			else if(menuItemsTransactionModel.getPoints_sum().getType().equals("Used") || menuItemsTransactionModel.getPoints_sum().getType().equals("Redeem-Point")){
				holder.mall.setMaxWidth((int)(DeviceUtil.getScreenWidth(context) / 2));
				holder.store.setText(null);
				holder.store.setVisibility(View.INVISIBLE);
				holder.divider.setVisibility(View.INVISIBLE);
				holder.rating_layout.setVisibility(View.VISIBLE);
				holder.stars_amount.setVisibility(View.VISIBLE);
				holder.stars_points.setVisibility(View.VISIBLE);
				holder.status.setText(" ● " + getLocalisationByStatus(context, menuItemsTransactionModel.getPoints_sum().getType()));
				holder.status.setTextColor(context.getResources().getColor(R.color.stars_list_status_green));
			}
			else{
				holder.mall.setMaxWidth((int)(DeviceUtil.getScreenWidth(context) / 2));
				holder.store.setVisibility(View.VISIBLE);
				holder.rating_layout.setVisibility(View.VISIBLE);
				holder.stars_points.setVisibility(View.VISIBLE);
				holder.stars_amount.setVisibility(View.VISIBLE);
				holder.status.setTextColor(context.getResources().getColor(R.color.stars_list_status_green));
			}

			// the amount is only shown for purchases with a currency
			if(!menuItemsTransactionModel.getPurchases().isEmpty() && StringUtil.checkStringForNullEmpty(menuItemsTransactionModel.getPurchases_sum().getCurrency())){
				holder.stars_amount.setVisibility(View.VISIBLE);
			}
			else{
				holder.stars_amount.setVisibility(View.INVISIBLE);
			}

			// Any positive rating shows the selected star; zero or negative shows the unselected
			// one.
			if(menuItemsTransactionModel.getRating() > 0){
				holder.rating_stars.setImageResource(R.drawable.ratingsstar_slct);
			}
			else{
				holder.rating_stars.setImageResource(R.drawable.ratingsstar_unslct);
			}
		}
		else if(menuItemsAlertModel != null){

			holder.date.setText(menuItemsAlertModel.getDate());

			holder.mall.setText(menuItemsAlertModel.getMall());

			holder.store.setText(null);
			holder.store.setVisibility(View.INVISIBLE);
			holder.divider.setVisibility(View.INVISIBLE);

			// Mall may span the whole screen here because store, points, amount and rating are all
			// hidden.
			holder.mall.setMaxWidth((int)(DeviceUtil.getScreenWidth(context)));
			holder.store.setVisibility(View.INVISIBLE);
			holder.stars_points.setVisibility(View.INVISIBLE);
			holder.stars_amount.setVisibility(View.INVISIBLE);
			holder.rating_layout.setVisibility(View.INVISIBLE);

			holder.status.setText(" ● " + getLocalisationByStatus(context, menuItemsAlertModel.getStatus()));
			// Only DECLINED (red) and PENDING (yellow) set a colour; other statuses keep the row's
			// current text colour.
			if(menuItemsAlertModel.getStatus().equals("DECLINED")){
				holder.status.setTextColor(context.getResources().getColor(R.color.stars_list_status_red));
			}
			else if(menuItemsAlertModel.getStatus().equals("PENDING")){
				holder.status.setTextColor(context.getResources().getColor(R.color.stars_list_status_yellow));
			}

			if(menuItemsAlertModel.getRating() > 0){
				holder.rating_stars.setImageResource(R.drawable.ratingsstar_slct);
			}
			else{
				holder.rating_stars.setImageResource(R.drawable.ratingsstar_unslct);
			}
		}

		return row;
	}
	/**
	 * Matches six known statuses ignoring case and returns "" for any other. status must not be
	 * null, because equalsIgnoreCase is called on it.
	 */
	private String getLocalisationByStatus(Context context, String status){
		String returnStr = "";

		if(status.equalsIgnoreCase("Used")){
			returnStr = context.getString(R.string.mystar_used);
		}
		else if(status.equalsIgnoreCase("DECLINED")){
			returnStr = context.getString(R.string.mystar_declined);
		}
		else if(status.equalsIgnoreCase("PENDING")){
			returnStr = context.getString(R.string.mystar_pending);
		}
		else if(status.equalsIgnoreCase("Max of day")){
			returnStr = context.getString(R.string.mystar_maxofday);
		}
		else if(status.equalsIgnoreCase("Earned")){
			returnStr = context.getString(R.string.mystar_earned);
		}
		else if(status.equalsIgnoreCase("Redeemed")){
			returnStr = context.getString(R.string.mystar_redeemed);
		}

		return returnStr;
	}

	@Override
	public boolean isEnabled(int position) {
		return !menuItems.get(position).isRated();
	}

	/**
	 * Caches the row's text views, the rating star and the three layout blocks whose visibility
	 * getView switches.
	 */
	static class ViewHolder
	{
		TextView mall;
		TextView store;
		TextView amount;
		TextView divider;
		TextView date;
		TextView stars;
		TextView status;
		ImageView rating_stars;

		RelativeLayout rating_layout;
		LinearLayout stars_amount;
		LinearLayout stars_points;
	}
}
