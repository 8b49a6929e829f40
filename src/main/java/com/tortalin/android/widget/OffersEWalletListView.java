/*
 * Layout wrapper around a voucher card ListView. init must run after the children are inflated and
 * before setAdapter, because it sets the context and looks up the list, progress bar and empty
 * text. setAdapter builds an OffersEWalletCardAdapter from the fonts and data and can start its
 * tick schedule. updateVoucherList pushes new data into that adapter and toggles the empty
 * message. Tapping a row flips that card between front and back through the adapter.
 */
package com.tortalin.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.android.adapter.OffersEWalletCardAdapter;
import com.tortalin.capitastar.model.VoucherCategoryMapping;
import com.tortalin.capitastar.model.VoucherInterface;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class OffersEWalletListView extends RelativeLayout implements AdapterView.OnItemClickListener{

    protected ArrayList<VoucherInterface> voucherList;
    protected OffersEWalletCardAdapter m_cardAdapter;
    protected ListView m_listView;
    protected ProgressBar m_progressBar;
    protected TextView m_voucherEmpty;	
    /**
     * Set only by init and null until then; setAdapter and updateVoucherList depend on it.
     */
    protected Context context;

	public OffersEWalletListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * findViewById searches this layout's children, so they must already exist.
     */
    public void init(Context context) {
            this.context = context;

            m_listView = (ListView) findViewById(R.id.lv_list_offers);
            m_progressBar = (ProgressBar) findViewById(R.id.pb_offers);
            m_voucherEmpty = (TextView) findViewById(R.id.tv_empty);
    
            m_listView.setOnItemClickListener(this);
    }

	public void setAdapter(ArrayList<VoucherInterface> voucherList, boolean enabledTick, int type, ArrayList<OffersEWalletCardAdapter.CardExtraInfo> extraList, ArrayList<VoucherCategoryMapping> voucherCategory){
		// Both fonts are loaded from assets again on every call.
		Typeface font_reg = Typeface.createFromAsset(context.getAssets(),"fonts/Muli-Regular.ttf");
		Typeface font_light = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Light.ttf");
		// Stops the current adapter's tick schedule before that adapter is replaced.
		stopTick();
		
    	m_cardAdapter = new OffersEWalletCardAdapter(context, 
    												 R.layout.ewallet_card_back, 
    												 voucherList, 
    												 type, 
    												 extraList,
    												 font_reg,
    												 font_light,
    												 voucherCategory);
    	
    	this.voucherList = voucherList;
    	m_listView.setAdapter(m_cardAdapter);
    	
		if (enabledTick)
			m_cardAdapter.initTickSchedule();
	}
	
	public void stopTick() {
		if (m_cardAdapter != null)
			m_cardAdapter.stopTickSchedule();
	}
	
	public void updateVoucherList(ArrayList<VoucherInterface> voucherList){
		// Does nothing if the list is null or setAdapter has not run yet.
		if(voucherList != null && m_cardAdapter != null){
			// An empty list shows the message and leaves the adapter's previous data unchanged.
			if(!voucherList.isEmpty()){
				m_cardAdapter.setVoucherList(voucherList);
				// Refreshes the empty-message text, then hides it.
				m_voucherEmpty.setText(Html.fromHtml(context.getString(R.string.mvoucher_empty)));
				hideEmptyVoucher();
			}else showEmptyVoucher();
		}
	}
	public void showEmptyVoucher(){
		m_voucherEmpty.setVisibility(View.VISIBLE);
	}
	public void hideEmptyVoucher(){
		// INVISIBLE keeps the view's layout space, unlike GONE.
		m_voucherEmpty.setVisibility(View.INVISIBLE);
	}
	public void updateAdapter(int category){
		// A NullPointerException, for example from calling before setAdapter, is caught and
		// printed.
		try{
		m_cardAdapter.setCurrentSelectedMainType(category);
		m_cardAdapter.notifyDataSetChanged();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
	}
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	OffersEWalletCardAdapter.CardFlipStatus status = ((OffersEWalletCardAdapter)arg0.getAdapter()).getCardFlipStatus(arg2);
    	
		// BACK flips the card to its front; any other status flips it to its back.
		switch(status){
			case BACK:
				((OffersEWalletCardAdapter)arg0.getAdapter()).flipFront(arg1, arg2);
				break;
			default:
				((OffersEWalletCardAdapter)arg0.getAdapter()).flipBack(arg1, arg2);
		}
    }
}
