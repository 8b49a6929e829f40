/*
 * Supplies five instruction pages to a ViewPager, building every page up front in the constructor
 * from one layout. The first page shows the upper help block: a title, an HTML description with
 * tappable links and a how-to-play line. Pages 1 to 4 hide that block and show the lower one, with
 * step text and a step image. instantiateItem and destroyItem only add and remove these prebuilt
 * views, so a page keeps its state while off screen. setPrimaryItem records the page the pager
 * currently shows.
 */
package com.tortalin.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class InstructionsPagerAdapter extends PagerAdapter{

	private Context mContext;
	/**
	 * This sets both the constructor loop and getCount. Adding a page also needs a matching case
	 * in the switch, or the new page shows the lower block with no text or image set.
	 */
	final private int NUM_PAGES = 5;
    private ArrayList<View> pageView;
    private View mCurrentView;
	
	public InstructionsPagerAdapter(Context context) 
	{
		
		this.mContext = context;
		this.pageView = new ArrayList<View>();
		
		// getCount returns the constant, so it can be called here before pageView has been filled.
		for (int i = 0; i < getCount(); i++)
		{
			// The context is cast to Activity to get its inflater, so an Activity must be passed
			// in.
			View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.activity_game_shootinggame_cny_instructions_view, null);
			RelativeLayout help1 = (RelativeLayout) view.findViewById(R.id.layout_stargame_instructions1);
			TextView help1_title = (TextView) view.findViewById(R.id.tv_stargame_instructions1_title);
			TextView help1_description = (TextView) view.findViewById(R.id.tv_stargame_instructions1_description);
			// LinkMovementMethod makes links in the HTML description respond to taps.
			help1_description.setMovementMethod(LinkMovementMethod.getInstance());
			TextView help1_howtoplay = (TextView) view.findViewById(R.id.tv_stargame_instructions1_howtoplay);
			RelativeLayout help2 = (RelativeLayout) view.findViewById(R.id.layout_stargame_instructions2);
			TextView help2_description = (TextView) view.findViewById(R.id.tv_stargame_instructions2_description);
			ImageView help2_image = (ImageView) view.findViewById(R.id.iv_stargame_instructions2_image);
			
			// Every page holds both help blocks. INVISIBLE hides the unused one but keeps its
			// space in the layout.
			if(i == 0)
			{
				help1.setVisibility(View.VISIBLE);
				help2.setVisibility(View.INVISIBLE);
				
				help1_title.setText(mContext.getString(R.string.game_shootinggame_help1_title));
				
				// The typeface is read from the asset file each time a page is built.
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/agency.ttf");
				help1_description.setTypeface(typeface);
				help1_description.setText(Html.fromHtml(mContext.getResources().getString(R.string.game_shootinggame_cny_help1_description)));
				help1_howtoplay.setText(mContext.getString(R.string.game_shootinggame_help1_howtoplay));
			}
			else
			{
				help1.setVisibility(View.INVISIBLE);
				help2.setVisibility(View.VISIBLE);
				
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/agency.ttf");
				help2_description.setTypeface(typeface);
				
				// Here i runs from 1 to 4 and picks that step's text and image. For example, i = 2
				// shows the help3 text and the step_02 image.
				switch(i)
				{
				case 1:
					help2_description.setText(mContext.getString(R.string.game_shootinggame_cny_help2_text));
					help2_image.setImageResource(R.drawable.step_01_cny);
					break;
				case 2:
					help2_description.setText(mContext.getString(R.string.game_shootinggame_cny_help3_text));
					help2_image.setImageResource(R.drawable.step_02_cny);
					break;
				case 3:
					help2_description.setText(mContext.getString(R.string.game_shootinggame_cny_help4_text));
					help2_image.setImageResource(R.drawable.step_03_cny);
					break;
				case 4:
					help2_description.setText(mContext.getString(R.string.game_shootinggame_cny_help5_text));
					help2_image.setImageResource(R.drawable.step_04_cny);
					break;
				}
			}
			pageView.add(view);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		
		View page = pageView.get(position);
		// The page's position is stored as its tag.
		page.setTag(position);

		// The same prebuilt view is added each time this position is instantiated. It must already
		// have been removed by destroyItem, because a view with a parent cannot be added again.
		container.addView(page);
		
		return page;
	}

	@Override
	public int getCount() 
	{
		return NUM_PAGES;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// instantiateItem returns the page view itself as the key, so a view matches its key only
		// when they are the same object.
		return view.equals(object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view)
	{		
        // The view leaves the container but stays in pageView, so instantiateItem can add it back
        // later.
        container.removeView((View)view);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) 
	{
		// Until the pager calls this, getCurrentView returns null.
		mCurrentView = (View)object;
	}

	public View getCurrentView()
	{
		return mCurrentView;
	}
}
