/*
 * Shows the ranking list for one game. onCreate reads the game name and id from the arguments,
 * with the id defaulting to 1. It then starts a GET to the game_ranking endpoint with the default
 * parameters, the game id and the device id. onCreateView inflates the list and sets the action
 * bar title to the game name. When the request finishes, after() builds LeaderboardItem rows from
 * the response and shows them through a LeaderboardItemListAdapter.
 */
package com.tortalin.capitastar.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.util.APIRequestParams;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.capitastar.activity.Capitastar;
import com.tortalin.capitastar.util.CapitastarConst;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLeaderboard extends Fragment {
    
	private ListView lvList;
	private String gameName;
	private int gameId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gameName = getArguments().getString("game_name");
		gameId = getArguments().getInt("game_id",1);
		Log.e("Leaderboard check", "check : "+gameId);
		// Starts from onCreate so the load begins before the view is inflated; the response
		// handler writes to lvList, which onCreateView assigns.
		loadAPI();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_game_leaderboard, container, false);
		
		lvList = (ListView) view.findViewById(R.id.lvList);
		
		ActionBarFont.changeFont(getActivity(), gameName);
		Capitastar.changeActionBarTitle(getActivity(), gameName,
	   			"fonts/HelvLight-Regular.ttf");
		
		return view;
	}
	
	private void loadAPI(){
		Log.e("Leaderboard check", "check : "+gameId+", url : "+CapitastarConst.URL + "/game_ranking");
		APIRequest req = new APIRequest(new APIClient(getActivity()),CapitastarConst.URL + "/game_ranking","GET");
		req = APIRequestParams.addDefaultParams(getActivity(), req);
		req.addParam("game_id", String.valueOf(gameId));
		req.addParam("uuid", DeviceUtil.getDeviceId(getActivity()));
		
		// The non-cancelable progress dialog blocks the screen until onResponse or onException
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),null, getString(R.string.loading));
		progressDialog.setCancelable(false);
		
		req.start(new JSONRequestHandler() {

			// Holds the parsed response between onResponse and after(); it stays null when the
			// request failed, so after() then leaves the list untouched.
			JSONObject json = null;
			
			@Override
			public void onException(Exception e) {
				progressDialog.dismiss();
			}
			
			@Override
			public void onResponse(HttpEntity response, JSONObject json) throws Exception {
				this.json = json;
				progressDialog.dismiss();
			}
			
			@Override
			public void after() {
				super.after();
				JSONObject json = this.json;
				try {
					// Walks every entry of the games array and keeps only the ranks of entries
					// whose game_id equals this fragment's id. For example, with gameId 2 and
					// games [{game_id:2, ranks:[A,B]}, {game_id:3, ranks:[C]}], the list gets A
					// then B. No match yields an empty adapter.
					if (json!=null) {
						JSONArray games = this.json.getJSONArray("games");
						ArrayList<LeaderboardItemListAdapter.LeaderboardItem> items = new ArrayList<LeaderboardItemListAdapter.LeaderboardItem>();
						for (int i=0;i<games.length();i++) {
							if(games.getJSONObject(i).getInt("game_id") == gameId){
								JSONArray jArray = games.getJSONObject(i).getJSONArray("ranks");
								for(int j=0;j<jArray.length();j++){
									LeaderboardItemListAdapter.LeaderboardItem item = new LeaderboardItemListAdapter.LeaderboardItem();
									item.game_id = gameId;
									item.label = jArray.getJSONObject(j).getString("label");
									item.topScore = jArray.getJSONObject(j).getInt("top_score");
									item.imgUrl = jArray.getJSONObject(j).getString("img_url");
									items.add(item);
								}
							}
						}
						
						LeaderboardItemListAdapter adapter = new LeaderboardItemListAdapter(getActivity(), items);
						lvList.setAdapter(adapter);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
