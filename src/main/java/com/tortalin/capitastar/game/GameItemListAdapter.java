/*
 * Adapts a list of GameModel entries into game rows showing an icon, a name, score details and a
 * leaderboard button. getView inflates android_game_list only for new rows and caches their child
 * views in a ViewHolder tag. Each call then rebinds every field from the item at that position. A
 * tap on a row's leaderboard button goes to the registered GameItemListAdapterListener with that
 * row's position.
 */
package com.tortalin.capitastar.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.android.util.LogUtil;
import com.tortalin.capitastar.model.GameModel;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class GameItemListAdapter extends ArrayAdapter<GameModel>{
	private Context mContext;
	private ArrayList<GameModel> objects;
	
   /********* declare interface here *************/
    public interface GameItemListAdapterListener {

        public void onSelectLeaderboard(int position);
    }
 
    /**
     * Must be set before any leaderboard button is tapped, since the click handler calls it
     * directly.
     */
    private GameItemListAdapterListener listener;
     
    public void setGameItemListAdapterListener( GameItemListAdapterListener l ) {
        this.listener = l;
    }
	
	public GameItemListAdapter(Context context, ArrayList<GameModel> objects){
		super(context,0,objects);
		this.mContext = context;
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		// Reads the same list handed to the superclass constructor, so count and items follow that
		// list's contents.
		return objects.size();
	}
	
	@Override
	public GameModel getItem(int position) {
		return objects.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.android_game_list, null);
			
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_game_home_item);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_game_home_name);
			viewHolder.tvTopScore = (TextView) convertView
					.findViewById(R.id.tv_game_home_score);
			viewHolder.tvRank = (TextView) convertView
					.findViewById(R.id.tv_game_home_rank);
			viewHolder.tvTotalPlayers = (TextView) convertView
					.findViewById(R.id.tv_game_home_players);
			viewHolder.btnLeaderBoard = (ImageButton) convertView
					.findViewById(R.id.ib_game_home_leaderboard);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		GameModel result = getItem(position);
		viewHolder.ivIcon.setImageResource(result.getIcon());			
		viewHolder.tvName.setText(result.getGame());
		LogUtil.L("PA GAME ENABLED : " + result.getGame() + ", " + result.getEnabled());
			// A top score of -1 means no score yet: the row shows the game_taptostart text with
			// empty rank and player labels. Otherwise score, rank and player count are shown with
			// their labels; for example, a top score of 120 gives the game_topscore_label text
			// followed by ": 120".
			if(result.getTop_score()!=-1){
				viewHolder.tvTopScore.setText(mContext.getString(R.string.game_topscore_label) + ": " + result.getTop_score());
				viewHolder.tvRank.setText(mContext.getString(R.string.game_rank_label) + ": " + result.getRanking());			
				viewHolder.tvTotalPlayers.setText(mContext.getString(R.string.game_players_label) + ": " + result.getPlayers());
				viewHolder.tvTopScore.setVisibility(View.VISIBLE);
				viewHolder.tvRank.setVisibility(View.VISIBLE);
				viewHolder.tvTotalPlayers.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvTopScore.setText(mContext.getString(R.string.game_taptostart));
				viewHolder.tvRank.setText("");			
				viewHolder.tvTotalPlayers.setText("");
				// In the no-score case the three labels are hidden for game ids -100, 4 and 5 and
				// shown for every other id. Both branches set visibility because a recycled row
				// may still carry the other state.
				if (result.getGame_id() != -100 && result.getGame_id()!=4 && result.getGame_id()!=5) {
					viewHolder.tvTopScore.setVisibility(View.VISIBLE);
					viewHolder.tvRank.setVisibility(View.VISIBLE);
					viewHolder.tvTotalPlayers.setVisibility(View.VISIBLE);
				}else{
					viewHolder.tvTopScore.setVisibility(View.GONE);
					viewHolder.tvRank.setVisibility(View.GONE);
					viewHolder.tvTotalPlayers.setVisibility(View.GONE);
				}
			}		
			// Only game id -100 hides the leaderboard button; both branches are set so recycled
			// rows don't keep a stale state.
			if (result.getGame_id() == -100) {
				viewHolder.btnLeaderBoard.setVisibility(View.GONE);

			} else {
				viewHolder.btnLeaderBoard.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind so a recycled button reports the position
			// it now shows, not the one it was first built for.
			viewHolder.btnLeaderBoard.setOnClickListener(new View.OnClickListener() {	
								
				@Override
				public void onClick(View v) {
					listener.onSelectLeaderboard(position);
				}
			});
			
		return convertView;
	}	
	
	private static class ViewHolder{
		ImageView ivIcon;
		TextView tvName;
		TextView tvTopScore;
		TextView tvRank;
		TextView tvTotalPlayers;
		ImageButton btnLeaderBoard;
	}
}
