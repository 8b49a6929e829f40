/*
 * Adapts LeaderboardItem entries into rows holding a profile image and one formatted line of text.
 * The constructor builds image display options and an image loader configuration, then initializes
 * the shared loader from ProfileImageLoader.getInstance_2 with them. getView asks that loader to
 * fill each row's ImageView from the item's URL. LeaderboardItem is the plain record that
 * GameLeaderboard fills from the ranking response.
 */
package com.tortalin.capitastar.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.image.MaskBitmapDisplayer;
import com.tortalin.android.image.ProfileImageLoader;
import com.tortalin.android.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pritarel.capitastar.china.R;

import java.io.File;
import java.util.ArrayList;

public class LeaderboardItemListAdapter extends ArrayAdapter<LeaderboardItemListAdapter.LeaderboardItem>{
	private Context mContext;
	private ArrayList<LeaderboardItem> objects;
	private ProfileImageLoader imageLoader;
	
	public LeaderboardItemListAdapter(Context context, ArrayList<LeaderboardItem> objects){
		super(context,0,objects);
		this.mContext = context;
		this.objects = objects;		
		
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// The register_dp drawable shows while an image loads and when its URL is empty. Each view
		// is reset before loading, and images are drawn through MaskBitmapDisplayer. These options
		// keep images out of both the memory and disc caches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.register_dp)
				.showImageForEmptyUri(R.drawable.register_dp)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.resetViewBeforeLoading(true)
				.displayer(new MaskBitmapDisplayer(context))
				.build();

		// Loader-wide settings: decoded images capped at 240 by 400 in memory, three download
		// threads just below normal priority, first-in first-out task order, a 2 MB LRU memory
		// cache, and an unlimited disc cache in the app cache directory with hash-code file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(240, 400)
				.discCacheExtraOptions(240, 400, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(options)
				.writeDebugLogs()
				.build();
		// Initializes the shared instance with this configuration on every adapter construction.
		imageLoader = ProfileImageLoader.getInstance_2();
		imageLoader.init(config);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}
	
	@Override
	public LeaderboardItem getItem(int position) {
		return objects.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_leaderboard, null);
			
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		LeaderboardItem result = getItem(position);
		// Clears the recycled row's old image first so a previous row's picture doesn't show while
		// the new one loads.
		viewHolder.ivIcon.setImageBitmap(null);
		imageLoader.displayImage(result.imgUrl, viewHolder.ivIcon);
		String leader_rank = mContext.getString(R.string.game_leaderboard_text);
		// Game id 4 uses the game_leaderboard_shootinggame_text format; every other id keeps
		// game_leaderboard_text.
		if (result.game_id ==4) {
			leader_rank = mContext.getString(R.string.game_leaderboard_shootinggame_text);
		}
		// The chosen format receives two arguments in order: the label, then the top score passed
		// through StringUtil.addCommasToDigits.
		leader_rank = String.format(leader_rank, result.label, StringUtil.addCommasToDigits(String.valueOf(result.topScore)));
		viewHolder.tvName.setText(leader_rank);			
		
		return convertView;
	}	
	
	private static class ViewHolder{
		ImageView ivIcon;
		TextView tvName;
	}
	
	/**
	 * Public mutable fields with no checks; label and imgUrl hold whatever strings the ranking
	 * response carried.
	 */
	public static class LeaderboardItem{
		public int game_id;
		public String label;
		public int topScore;
		public String imgUrl;
	}
}
