/*
 * Shows the game menu: a list of games with cached scores and taps that open each game, its
 * leaderboard or its chances screen. On each resume, getData builds a local list from the
 * GAME_PREF preferences and binds an adapter to gameShow. Unless ENVIRON_FLAG is 2, getGameDetails
 * then replaces gameDetail with the server's list, merges in the cached stats and refills
 * gameShow. SoapGetProfile and JsonGetChance run asynchronously and write the PA game's enabled
 * and blocked flags into PA_gameModel. getGameDetails copies those flags into game 4 only when it
 * processes its response, so values set after that apply on a later pass.
 */
package com.tortalin.capitastar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.network.NetworkManager;
import com.tortalin.android.push.GcmIntentService;
import com.tortalin.android.util.APIRequestParams;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.game.GameItemListAdapter;
import com.tortalin.capitastar.game.GameLeaderboard;
import com.tortalin.capitastar.game.PASlotMachineActivity;
import com.tortalin.capitastar.game.ShootingGameActivity;
import com.tortalin.capitastar.game.ShootingGameRegisterActivity;
import com.tortalin.capitastar.game.SlotMachineActivity;
import com.tortalin.capitastar.model.GameModel;
import com.tortalin.capitastar.model.ShootingGameRegisterModel;
import com.tortalin.capitastar.model.UserChanceSummaries;
import com.tortalin.capitastar.model.UserModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stepsdk.android.api.APIClient;
import com.stepsdk.android.api.APIRequest;
import com.stepsdk.android.api.JSONRequestHandler;
import com.stepsdk.android.util.NetworkUtil;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GameHome extends BaseFragment implements AdapterView.OnItemClickListener,
		GameItemListAdapter.GameItemListAdapterListener {
	
	ListView game_list;
	ArrayList<HashMap<String, String>> game_items;
	SimpleAdapter arrayAdapter;
	/**
	 * Shared by getGameDetails and JsonGetChance. When the server enables game chances and the
	 * user is logged in, getGameDetails leaves the dialog showing and JsonGetChance.onPostExecute
	 * dismisses it.
	 */
	ProgressDialog progressDialog;
	ImageView banner;
	/**
	 * Wraps the gameShow list instance, so refilling gameShow in place and notifying the adapter
	 * updates the list without rebinding.
	 */
	private GameItemListAdapter adapter;
	
	/**
	 * Held in a field so the Runnable posted from getCurrentGame's response handler can read the
	 * parsed current game.
	 */
	private ShootingGameRegisterModel starRegisterModel = null;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;
	/**
	 * Preferences file that holds per-game cached stats under keys such as "game2_high_score",
	 * "game2_rank" and "game2_n_players".
	 */
	public static final String GAME_PREF = "GAME_SHARE_PREFERENCES";
	/**
	 * Game types that getCurrentGame may route to the registration page; onCreateView resets it to
	 * contain only 5.
	 */
	public static ArrayList<Integer> shootingGameSelection;
	/**
	 * Every known game row, enabled or not; gameShow is the subset actually displayed.
	 */
	private ArrayList<GameModel> gameDetail = new ArrayList<GameModel>();
	/**
	 * Carries only the PA game's enabled and blocked flags. SoapGetProfile sets the enabled flag
	 * from eligibility, JsonGetChance sets the blocked flag from the chance balance, and
	 * getGameDetails copies both onto game 4.
	 */
	private GameModel PA_gameModel = new GameModel();
	private ArrayList<GameModel> gameShow = new ArrayList<GameModel>();
	/**
	 * Read by addDefaultGameChances to decide whether the chances row (id -100) is shown.
	 */
	private boolean isGameChanceEnabled = false;
	/**
	 * Chance summaries whose names contain "game", passed to GameChancesFragment; it stays null
	 * until JsonGetChance delivers a list.
	 */
	private ArrayList<UserChanceSummaries> chancesList;
	/**
	 * The summary named "PAssion Star Win", whose balance is forwarded to PASlotMachineActivity.
	 */
	private UserChanceSummaries chances;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_game, container, false);
		
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_game));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_game),
				"fonts/HelvLight-Regular.ttf");
		
		// Recreated with each new view, so only type 5 qualifies for the registration page in
		// getCurrentGame.
		shootingGameSelection = new ArrayList<Integer>();
		shootingGameSelection.add(5);
		// Only a placeholder; getGameDetails replaces it with a dialog that is already showing.
		progressDialog = new ProgressDialog(getActivity());
		
		// Must run before onResume, because getData sets its adapter on the list found here.
		initUI(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset so the chances row built by getData stays hidden until a fresh server response
		// sets game_chance_enabled to 1.
		isGameChanceEnabled = false;
		getData();
		// With ENVIRON_FLAG 2, the server fetch is skipped and the local list from getData, where
		// every game is enabled, stays on screen.
		if (CapitastarConst.ENVIRON_FLAG != 2)
			getGameDetails();
		
		// The profile fetch runs only when the device is online and a user is logged in; its
		// result decides whether the PA game can be enabled.
		if (NetworkManager.isConnected(getActivity())) {
			if (CapitastarConfig.loginCheck(getActivity())) {
				new SoapGetProfile().execute(CapitastarConfig.getIC(getActivity()));
			}
		} else
			AlertUtil.persistCrouton(getActivity(), getResources().getString(R.string.networkMessage));
		// HockeyApp
		checkForCrashes();
	}
	
	// HockeyApp
	private void checkForCrashes() {
		// Registers the crash manager again on every resume, using the app id from
		// CapitastarConst.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			@Override
			public boolean shouldAutoUploadCrashes() { // upload crash reports without asking
				return true;
			}
		});
	}
	
	private void initUI(View view) {
		game_list = (ListView) view.findViewById(R.id.lv_game);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against game_list without attaching, so the header gets list layout params
		// before addHeaderView adds it.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.android_game_header, game_list, false);
		// Added as non-selectable. Because the header sits at position 0, onItemClick subtracts
		// one to index gameShow.
		game_list.addHeaderView(header, null, false);
		game_list.setOnItemClickListener(this);
	}
	
	/**
	 * Builds the fallback list: the chances row first, then games 2, 4 and 5 with stats read from
	 * GAME_PREF. The top score defaults to -1 and the rank and player count default to 0 when
	 * nothing is stored. A new adapter over gameShow is then attached.
	 */
	private void getData() {
		SharedPreferences pref = getActivity().getSharedPreferences(GAME_PREF, 0);
		game_items = new ArrayList<HashMap<String, String>>();
		gameDetail = new ArrayList<GameModel>();
		gameDetail.add(addDefaultGameChances());
		GameModel item = new GameModel();
		// game2
		item = new GameModel();
		item.setGame_id(2);
		item.setGame(getString(R.string.game_starshake_title));
		item.setTop_score(pref.getInt("game2_high_score", -1));
		item.setRanking(pref.getInt("game2_rank", 0));
		item.setPlayers(pref.getInt("game2_n_players", 0));
		item.setIcon(R.drawable.game_spin);
		item.setBlocked(false);
		// The enabled flag decides visibility in updateOfferArrayList. When ENVIRON_FLAG is not 2,
		// all three games are 0, and the chances row is too because isGameChanceEnabled was just
		// reset. gameShow is therefore empty until getGameDetails succeeds.
		if (CapitastarConst.ENVIRON_FLAG == 2)
			item.setEnabled(1);
		else
			item.setEnabled(0);
		gameDetail.add(item);
		// game4
		item = new GameModel();
		item.setGame_id(4);
		item.setGame(getString(R.string.game_PA_starwin_title));
		item.setTop_score(pref.getInt("game4_high_score", -1));
		item.setRanking(pref.getInt("game4_rank", 0));
		item.setPlayers(pref.getInt("game4_n_players", 0));
		item.setIcon(R.drawable.game_pa_icon);
		item.setBlocked(false);
		if (CapitastarConst.ENVIRON_FLAG == 2)
			item.setEnabled(1);
		else
			item.setEnabled(0);
		gameDetail.add(item);
		// game5
		item = new GameModel();
		item.setGame_id(5);
		item.setGame(getString(R.string.game_shootinggame_cny_title));
		item.setTop_score(pref.getInt("game5_high_score", -1));
		item.setRanking(pref.getInt("game5_rank", 0));
		item.setPlayers(pref.getInt("game5_n_players", 0));
		item.setIcon(R.drawable.game_shootinggame_cny_icon);
		item.setBlocked(false);
		if (CapitastarConst.ENVIRON_FLAG == 2)
			item.setEnabled(1);
		else
			item.setEnabled(0);
		gameDetail.add(item);
		// Filters gameDetail into gameShow before the adapter is created over that list.
		updateOfferArrayList();
		adapter = new GameItemListAdapter(getActivity(), gameShow);
		adapter.setGameItemListAdapterListener(this);
		game_list.setAdapter(adapter);
	}
	
	/**
	 * Builds the synthetic chances row. Its id -100 is the marker onItemClick checks, and it is
	 * enabled only if isGameChanceEnabled is already true when called. getGameDetails sets that
	 * flag before calling this, so the row reflects the same response.
	 */
	private GameModel addDefaultGameChances() {
		GameModel item = new GameModel();
		item.setGame_id(-100);
		item.setGame(getString(R.string.game_chances_title));
		item.setTop_score(-1);
		item.setRanking(0);
		item.setPlayers(0);
		item.setIcon(R.drawable.ion_ios_game_controller);
		item.setBlocked(false);
		if (isGameChanceEnabled) {
			item.setEnabled(1);
		} else {
			item.setEnabled(0);
		}
		
		return item;
	}
	
	private void openShootingStar() {
		if (getArguments() != null) {
			String arg = getArguments().getString("game_id");
			if (arg != null) {
				boolean notification_alert = GcmIntentService.notification_alert;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list has a header view, so shift to the data position
		position = position - 1;
		Fragment fragment = null;
		// Chances row: a logged-in user gets GameChancesFragment with chancesList, and anyone else
		// is sent to LoginMain. Both replace content_frame and go on the back stack, so back
		// returns here and onResume refetches.
		if (gameShow.get(position).getGame_id() == -100) {
			if (CapitastarConfig.loginCheck(getActivity())) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("game_chances", chancesList);
				Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);
				fragment = new GameChancesFragment();
				fragment.setArguments(bundle);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
			} else {
				fragment = new LoginMain();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
			}
		} else if (gameShow.get(position).getGame_id() == 2) { // SLOT MACHINE
			Intent i = new Intent(getActivity(), SlotMachineActivity.class);
			startActivity(i);
		} else if (gameShow.get(position).getGame_id() == 4) { // PA ONLY
			// The PA game needs a login and a false blocked flag. The blocked flag comes from
			// PA_gameModel via getGameDetails, otherwise a no-chance dialog is shown.
			if (CapitastarConfig.loginCheck(getActivity())) { // If user logged in
				if (!gameShow.get(position).isBlocked()) {
					Bundle bundle = new Bundle();
					Intent i = new Intent(getActivity(), PASlotMachineActivity.class);
					bundle.putString("gameName", gameShow.get(position).getGame());
					// The chance count is passed only for a positive balance, and the int cast
					// drops any fraction. A balance of 3 gives numberOfChances 3; no entry or a
					// balance of 0 leaves the extra out.
					if (chances != null && chances.getBalance() > 0) {
						bundle.putInt("numberOfChances", (int) chances.getBalance());
					}
					i.putExtras(bundle);
					startActivity(i);
				} else {
					AlertUtil.showDialog(getActivity(), getString(R.string.game_pagame_nochance_title),
							getString(R.string.game_pagame_nochance_message));
				}
			} else {
				AlertUtil.showDialog(getActivity(), getString(R.string.game_shootinggame_notmember_title),
						getString(R.string.game_shootinggame_notmember_message));
			}
		}
		// CNY SHOOTING GAME
		else if (gameShow.get(position).getGame_id() == 5) {
			// The shooting game needs a login; getCurrentGame then asks the server which screen to
			// open.
			if (CapitastarConfig.loginCheck(getActivity()))
				getCurrentGame(gameShow.get(position).getGame_id());
			else
				AlertUtil.showDialog(getActivity(), getString(R.string.game_shootinggame_notmember_title),
						getString(R.string.game_shootinggame_notmember_message));
		}
	}
	
	@Override
	public void onSelectLeaderboard(int position) {
		Log.e("LEADERBOARD", "game_id : " + gameShow.get(position).getGame_id() + ", position : " + position);
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		bundle.putInt("game_id", gameShow.get(position).getGame_id());
		bundle.putString("game_name", gameShow.get(position).getGame());
		Capitastar.mDrawerToggle.setDrawerIndicatorEnabled(false);
		fragment = new GameLeaderboard();
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		FlurryAgent.logEvent("Go to game leaderboard screen");
	}
	
	/**
	 * Fetches the current shooting-game state and opens either the registration page or the game.
	 * Only game_id 5 has an endpoint; any other id returns before a request is made.
	 */
	private void getCurrentGame(final int game_id) {
		String url_subpath;
		APIRequest req;
		
		if (game_id == 5)
			// REST CALL FOR CNY REGISTER AND SHOOTGAME FLOW
			url_subpath = "/cny/current_game";
		else
			return;
		
		req = new APIRequest(new APIClient(getActivity()), ShootingGameRegisterActivity.SERVER_URL + url_subpath, "GET");
		req = APIRequestParams.addDefaultParams(getActivity(), req);
		
		// The response JSON is only stored in onResponse and is processed in after(), which also
		// runs when no JSON arrived. In that case json stays null and nothing happens.
		req.start(new JSONRequestHandler() {
			JSONObject json = null;
			
			@Override
			public void onException(Exception e) {
				// Only a network-down error produces a toast; other exceptions are just printed.
				if (e instanceof NetworkUtil.NetworkDownException) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), getActivity().getString(R.string.game_network_message),
									Toast.LENGTH_LONG).show();
						}
					});
				}
				e.printStackTrace();
			}
			
			@Override
			public void onResponse(HttpEntity response, JSONObject jsonResponse) throws Exception {
				json = jsonResponse;
			}
			
			@Override
			public void after() {
				super.after();
				if (json != null) {
					try {
						// The fragment may have been detached by the time the response arrives,
						// leaving getActivity() null or finishing.
						if (getActivity() != null && !getActivity().isFinishing()) {
							if (json != null) {
								int percentage = json.getInt("current_percentage");
								
								// A current_percentage of 0 to 99 opens registration if the type
								// is in shootingGameSelection, and exactly 100 starts the play
								// flow. For example, 40 opens ShootingGameRegisterActivity, 100
								// parses current_game, and -1 or 120 does nothing.
								if (percentage >= 0 && percentage < 100) {
									int game_type = 0;
									if (game_id == 5)
										game_type = 5;
									
									if (shootingGameSelection.contains(game_type)) {
										// PROCEED TO REGISTRATION PAGE
										Intent i = new Intent(getActivity(), ShootingGameRegisterActivity.class);
										i.putExtra(ShootingGameActivity.selectTypeKey, game_type);
										startActivity(i);
									}
								} else if (percentage > 0 && percentage == 100) {
									JSONObject game_object = json.getJSONObject("current_game");
									Gson gson = new Gson();
									starRegisterModel = gson.fromJson(game_object.toString(),
											new TypeToken<ShootingGameRegisterModel>() {
											}.getType());
									
									if (starRegisterModel != null) {
										// CHECK FOR GAME STARTED OR NOT
										if (CapitastarConst.ENVIRON_FLAG == 2) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (ShootingGameRegisterActivity.gameNotYetStarted(starRegisterModel.getStart_time())) {
														Toast.makeText(getActivity(), starRegisterModel.getSuccess_msg(),
																Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
										
										// CHECK SHARED PREFERENCES
										sharedPref = getActivity().getSharedPreferences("game_shootinggame_cny_register_status", 0);
										// Compares the server game id with the last registered id
										// stored locally. If nothing is stored (-1) or the server
										// id is higher, randRegister runs; the same id runs it
										// only when not yet registered. For example, stored 7 and
										// registered with server 7 does nothing, while server 8
										// registers.
										int registeredGameId = sharedPref.getInt("game_stargame_id", -1),
												isRegistered = 0;
										isRegistered = sharedPref.getBoolean("game_shootinggame_cny_is_registered", false) ? 1 : 0;
										
										if (registeredGameId != -1 && starRegisterModel.getId() <= registeredGameId) {
											if (starRegisterModel.getId() == registeredGameId && isRegistered == 0) {
												// register randomly - user not yet registered though
												ShootingGameRegisterActivity.randRegister(starRegisterModel);
											}
										} else {
											// register randomly
											ShootingGameRegisterActivity.randRegister(starRegisterModel);
										}
										// OVERWRITE game time to show
										ShootingGameRegisterActivity.TOTAL_GAME_TIME = starRegisterModel.getDuration();
										
										// CHECK GAME START TIME
										// as long as game has started, jst go straight to play it
										if (ShootingGameRegisterActivity.isGameStartTimeAreReady(starRegisterModel.getStart_time())) {
											Intent i = new Intent(getActivity(), ShootingGameActivity.class);
											i.putExtra(ShootingGameRegisterActivity.SHOOTING_GAME_MODEL, starRegisterModel);
											startActivity(i);
										}
										// RETURN TO REGISTRATION PAGE
										else {
											Intent i = new Intent(getActivity(), ShootingGameRegisterActivity.class);
											startActivity(i);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void getGameDetails() {
		// The query string from addRequiredString is appended directly after the "?" it was given.
		String url = CapitastarConst.URL + "/user_ranking";
		String param = CapitastarConst.addRequiredString(getActivity(), "?");
		url += param;
		
		APIRequest req = new APIRequest(new APIClient(getActivity()), url, "GET");
		req = APIRequestParams.addDefaultParams(getActivity(), req);
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
		// Not cancelable, so the list stays blocked until one of the branches below or
		// JsonGetChance dismisses the dialog.
		progressDialog.setCancelable(false);
		req.start(new JSONRequestHandler() {
			JSONObject json = null;
			
			@Override
			public void onException(Exception e) {
				// On failure the dialog is dismissed here, because after() finds json null and
				// only dismisses in its own branches.
				progressDialog.dismiss();
				if (e instanceof NetworkUtil.NetworkDownException) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.game_network_message), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				e.printStackTrace();
			}
			
			@Override
			public void onResponse(HttpEntity response, JSONObject jsonResponse) throws Exception {
				json = jsonResponse;
			}
			
			@Override
			public void after() {
				super.after();
				JSONObject localJson = json;
				try {
					if (localJson != null) {
						if (!json.isNull("games")) {
							Gson gson = new Gson();
							// Replaces the local list with the server's games, so fields the
							// server omits lose the values getData filled in.
							gameDetail = gson.fromJson(json.getJSONArray("games").toString(),
									new TypeToken<ArrayList<GameModel>>() {
									}.getType());
							// Every branch dismisses the dialog except the logged-in,
							// chances-enabled case, where JsonGetChance takes over the dismissal.
							if (json.has("game_chance_enabled")) {
								if (json.getInt("game_chance_enabled") == 1) {
									isGameChanceEnabled = true;
									// Get user chances
									if (CapitastarConfig.loginCheck(getActivity())) {
										new JsonGetChance().execute(CapitastarConfig.getIC(getActivity()));
									} else {
										progressDialog.dismiss();
									}
								} else {
									progressDialog.dismiss();
								}
							} else {
								progressDialog.dismiss();
							}
							// Inserted at index 0 after isGameChanceEnabled is updated, so the
							// chances row always leads the list.
							gameDetail.add(0, addDefaultGameChances());
							// Set Local storage data
							SharedPreferences pref = getActivity().getSharedPreferences(GAME_PREF, 0);
							// Overlays the locally cached score, rank, player count and icon onto
							// the server entries by id. Ids other than 2, 4 and 5 keep the
							// server's values.
							for (int i = 0; i < gameDetail.size(); i++) {
								if (gameDetail.get(i).getGame_id() == 2) {
									gameDetail.get(i).setTop_score(pref.getInt("game2_high_score", -1));
									gameDetail.get(i).setRanking(pref.getInt("game2_rank", 0));
									gameDetail.get(i).setPlayers(pref.getInt("game2_n_players", 0));
									gameDetail.get(i).setIcon(R.drawable.game_spin);
								} else if (gameDetail.get(i).getGame_id() == 4) {
									gameDetail.get(i).setTop_score(pref.getInt("game4_high_score", -1));
									gameDetail.get(i).setRanking(pref.getInt("game4_rank", 0));
									gameDetail.get(i).setPlayers(pref.getInt("game4_n_players", 0));
									gameDetail.get(i).setIcon(R.drawable.game_pa_icon);
									// The server can only narrow game 4: an enabled value of 1
									// becomes PA_gameModel's enabled flag, while 0 stays 0.
									// Blocked is always taken from PA_gameModel.
									if (gameDetail.get(i).getEnabled() == 1)
										gameDetail.get(i).setEnabled(PA_gameModel.getEnabled());
									gameDetail.get(i).setBlocked(PA_gameModel.isBlocked());
								} else if (gameDetail.get(i).getGame_id() == 5) {
									gameDetail.get(i).setTop_score(pref.getInt("game5_high_score", -1));
									gameDetail.get(i).setRanking(pref.getInt("game5_rank", 0));
									gameDetail.get(i).setPlayers(pref.getInt("game5_n_players", 0));
									gameDetail.get(i).setIcon(R.drawable.game_shootinggame_cny_icon);
								}
							}
							// Refills the same gameShow instance the adapter holds, so
							// notifyDataSetChanged is enough to redraw.
							updateOfferArrayList();
							adapter.notifyDataSetChanged();
							openShootingStar();
						} else {
							progressDialog.dismiss();
						}
					} else {
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Keeps only entries whose enabled flag equals 1, clearing in place rather than reassigning.
	 * For example, [chances 0, game2 1, game4 0, game5 1] becomes [game2, game5].
	 */
	private void updateOfferArrayList() {
		gameShow.clear();
		for (int i = 0; i < gameDetail.size(); i++) {
			if (gameDetail.get(i).getEnabled() == 1)
				gameShow.add(gameDetail.get(i));
		}
	}
	
	/**
	 * Loads the logged-in user's profile over SOAP and decides PA game eligibility. doInBackground
	 * returns an ArrayList holding the profile, the member-not-exist String, or the caught
	 * Exception, and onPostExecute branches on that type. user starts from the cached profile when
	 * the task is constructed, and the task overwrites fields as it parses.
	 */
	private class SoapGetProfile extends AsyncTask<String, Void, Object> {
		UserModel user = CapitastarConfig.getProfileUser(getActivity(), "getProfile_user");
		
		SoapGetProfile() {
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Object doInBackground(String... params) {
			SoapRequest soapRequest = new SoapRequest(getActivity());
			Object output;
			String memberNo = null;
			SoapObject profile;
			ArrayList<SoapObject> list = new ArrayList<SoapObject>();
			output = list;
			try {
				// The parameter is the IC; the member number is looked up by a TOKEN search before
				// the profile request.
				if (params[0] != null && !params[0].equals("")) {
					memberNo = soapRequest.requestSearchProfileGetField(getActivity(), params[0],
							SoapRequest.searchType.TOKEN);
				}
				if (memberNo.equals(getString(R.string.error_membernotexist))) {
					// MEMBER NOT EXIST. CHANCE TO REGISTER
					output = memberNo;
				} else {
					profile = soapRequest.requestGetProfile(memberNo);
					list.add(profile);
					output = list;
				}
			} catch (Exception e) {
				output = e;
			}
			return output;
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if (result instanceof Exception) {
				Crouton.makeText(getActivity(), getString(R.string.error_header) + ((Exception) result).getMessage(),
						Style.ALERT).show();
			} else if (result instanceof ArrayList<?>) {
				// The profile is the single element placed in the list by doInBackground.
				SoapObject resultObj = ((ArrayList<SoapObject>) result).get(0);
				// The photo URL uses the customer number upper-cased with Locale.US and trimmed.
				user.setProfileURL(CapitastarConst.URL + "/profiles/profile-"
						+ CapitastarConfig.getCustomerNo(getActivity()).toUpperCase(Locale.US).trim() + ".jpg");
				
				if (resultObj != null) {
					user.setName(SoapRequest.parseResponse(resultObj.getPropertyAsString("first-name")));
					user.setIc(SoapRequest.parseResponse(resultObj.getPropertyAsString("ic")));
					user.setMobileNo(SoapRequest.parseResponse(resultObj.getPropertyAsString("mobile-phone")));
					user.setEmail(SoapRequest.parseResponse(resultObj.getPropertyAsString("email")));
					String date = DateTimeUtil.parse_date(resultObj.getPropertyAsString("birthdate"));
					user.setDateOfBirth(date);
					
					SoapObject address = (SoapObject) resultObj.getProperty("addresses");
					if (address != null) {
						for (int i = 0; i < address.getPropertyCount(); i++) {
							SoapObject address_sub = (SoapObject) address.getProperty(i);
							// Each address is passed on, but OnGetProfilePostExec only reads HOME
							// addresses.
							OnGetProfilePostExec(address_sub, user);
						}
					}
					
					SoapObject property_root = (SoapObject) resultObj.getProperty("properties");
					if (property_root != null) {
						// Get special properties
						for (int i = 0; i < property_root.getPropertyCount(); i++) {
							SoapObject property_child = (SoapObject) property_root.getProperty(i);
							String name = property_child.getPropertyAsString("name");
							// Gender is matched on either value or code: Male or M gives 0, Female
							// or F gives 1, and anything else leaves the cached gender.
							if (name.equals("Gender")) {
								if (property_child.getPropertyAsString("value").equals("Male")
										|| property_child.getPropertyAsString("code").equals("M")) {
									user.setGender(0);
								} else if (property_child.getPropertyAsString("value").equals("Female")
										|| property_child.getPropertyAsString("code").equals("F")) {
									user.setGender(1);
								}
							} else if (name.equals("PA")) {
								// Either field equal to "YES" marks PA membership; any other
								// answer clears it.
								if (property_child.getPropertyAsString("value").equals("YES")
										|| property_child.getPropertyAsString("code").equals("YES")) {
									user.setPAMember(true);
								} else {
									user.setPAMember(false);
								}
							} else if (name.equals("PAMEMBERNO")) {
								// Each PA detail is overwritten only when
								// StringUtil.checkStringForNullEmpty accepts the value; otherwise
								// the cached value remains.
								if (StringUtil.checkStringForNullEmpty(property_child.getPropertyAsString("value"))) {
									user.setPAMemberNo(SoapRequest.parseResponse(property_child.getPropertyAsString("value")));
								}
							} else if (name.equals("PAMEMBERCANN")) {
								if (StringUtil.checkStringForNullEmpty(property_child.getPropertyAsString("value"))) {
									user.setPAMemberCANN(SoapRequest.parseResponse(property_child.getPropertyAsString("value")));
								}
							} else if (name.equals("PAMEMBEREXPIRY")) {
								if (StringUtil.checkStringForNullEmpty(property_child.getPropertyAsString("value"))) {
									user.setPAMemberExpiryDate(SoapRequest.parseResponse(property_child.getPropertyAsString("value")));
								}
							} else if (name.equals("PAMEMBERACTIVATEDDATE")) {
								if (StringUtil.checkStringForNullEmpty(property_child.getPropertyAsString("value"))) {
									user.setPAMemberActivatedDate(SoapRequest.parseResponse(property_child.getPropertyAsString("value")));
								}
							}
						}
					}
					SoapObject pdpa_root;
					pdpa_root = (SoapObject) resultObj.getProperty("contact-preferences");
					// contact-preferences lists opted-out channels, so all three start true and
					// each listed EMAIL, SMS or MAIL turns one off. A list holding only SMS gives
					// email true, SMS false and mail true; a missing node leaves all three true.
					if (pdpa_root != null) {
						user.setSubscribeToEmail(true);
						user.setSubscribeToSMS(true);
						user.setSubscribeToMail(true);
						for (int i = 0; i < pdpa_root.getPropertyCount(); i++) {
							if (pdpa_root.getProperty(i).toString().equals("EMAIL"))
								user.setSubscribeToEmail(false);
							else if (pdpa_root.getProperty(i).toString().equals("SMS"))
								user.setSubscribeToSMS(false);
							else if (pdpa_root.getProperty(i).toString().equals("MAIL"))
								user.setSubscribeToMail(false);
						}
					} else {
						user.setSubscribeToEmail(true);
						user.setSubscribeToSMS(true);
						user.setSubscribeToMail(true);
					}
				}
				// Eligible for PA game - validate memberexpiry
				if (user.isPAMember()) {
					if (StringUtil.checkStringForNullEmpty(user.getPAMemberNo())) {
						if (!TextUtils.isEmpty(user.getPAMemberExpiryDate())) {
							if (DateTimeUtil.checkDateBefore(DateTimeUtil.getNow(),
									DateTimeUtil.backparse_date(user.getPAMemberExpiryDate())))
								user.setEligibleForPAGame(true);
							else
								user.setEligibleForPAGame(false);
						} else {
							user.setEligibleForPAGame(false);
						}
					} else {
						user.setEligibleForPAGame(false);
					}
				} else {
					user.setEligibleForPAGame(false);
				}
				
				// set profile model inside SharedPreferences
				CapitastarConfig.setProfileUser(getActivity(), "getProfile_user", user);
				if (user.isEligibleForPAGame())
					PA_gameModel.setEnabled(1);
				else
					PA_gameModel.setEnabled(0);
			} else if (result instanceof String) {
				// Here the String is the member-not-exist message returned by doInBackground.
				Crouton.makeText(getActivity(), getString(R.string.error_header) + result, Style.ALERT).show();
			}
		}
	}
	
	/**
	 * Fetches the user's chance balances after getGameDetails sees game_chance_enabled equal to 1.
	 * It uses the stored member number, or a TOKEN search by IC when none is stored, and then
	 * requests summaries for the customer number. It returns the summaries list, the
	 * member-not-exist String, or an Exception.
	 */
	private class JsonGetChance extends AsyncTask<String, Void, Object> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Object doInBackground(String... params) {
			SoapRequest soapRequest = new SoapRequest(getActivity());
			JsonRequest jsonRequest = new JsonRequest();
			Object output;
			String memberNo = null;
			ArrayList<UserChanceSummaries> stars;
			
			try {
				memberNo = CapitastarConfig.getMemberNo(getActivity());
				if (memberNo == null) {
					memberNo = soapRequest.requestSearchProfileGetField(getActivity(), params[0],
							SoapRequest.searchType.TOKEN);
				}
				if (memberNo.equals(getString(R.string.error_membernotexist))) {
					// MEMBER NOT EXIST. CHANCE TO REGISTER
					output = memberNo;
				} else {
					stars = jsonRequest.jsonGetChance(getActivity(), CapitastarConfig.getCustomerNo(getActivity()));
					output = stars;
				}
			} catch (Exception e) {
				output = e;
			}
			
			return output;
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Dismisses the dialog that getGameDetails left open for this task.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (result instanceof Exception) {
				// Only this branch checks isAdded() before touching the activity.
				if (isAdded()) {
					Crouton.makeText(getActivity(), getString(R.string.error_header) + ((Exception) result).getMessage(),
							Style.ALERT).show();
				}
			} else if (result instanceof ArrayList<?>) {
				chancesList = (ArrayList<UserChanceSummaries>) result;
				if (!chancesList.isEmpty()) {
					ArrayList<UserChanceSummaries> filteredChances = new ArrayList<UserChanceSummaries>();
					// Keeps names containing "game" case-insensitively. The PA entry is then
					// searched in the unfiltered list, with the last case-insensitive match
					// winning. For example, ["Game Bonus", "PAssion Star Win"] gives chancesList
					// ["Game Bonus"] and sets chances to the second entry, even though its name
					// lacks "game".
					for (int i = 0; i < chancesList.size(); i++) {
						if (chancesList.get(i).getName().toLowerCase().contains("game")) {
							filteredChances.add(chancesList.get(i));
						}
					}
					
					for (int i = 0; i < chancesList.size(); i++) {
						if (chancesList.get(i).getName().equalsIgnoreCase("PAssion Star Win")) {
							chances = chancesList.get(i);
						}
					}
					chancesList = filteredChances;
					
					Toast.makeText(getActivity(), String.valueOf(chancesList.size()), Toast.LENGTH_SHORT);
					// The PA game is blocked when the list is empty, no PA entry exists or its
					// balance is zero or less. getGameDetails copies this flag onto game 4.
					if (chances != null) {
						Log.e("CHANCE EMPTT", "CHANCES : " + chances.getBalance());
						if (chances.getBalance() <= 0) {
							Log.e("CHANCE EMPTY", "CHANCES : " + chances.getBalance());
							PA_gameModel.setBlocked(true);
						}
					} else {
						PA_gameModel.setBlocked(true);
					}
				} else {
					PA_gameModel.setBlocked(true);
				}
			} else if (result instanceof String) {
				Crouton.makeText(getActivity(), getString(R.string.error_header) + result, Style.ALERT).show();
			}
		}
	}
	
	/**
	 * Takes only HOME addresses. It sets the unit number from address2 and the postal code, each
	 * after SoapRequest.parseResponse and only when the parsed value is non-empty, so otherwise
	 * the cached values stay.
	 */
	protected void OnGetProfilePostExec(SoapObject address_sub, UserModel user) {
		if (address_sub.getPropertyAsString("address-type").equals("HOME")) {
			String unit_str = address_sub.getPropertyAsString("address2");
			unit_str.replace("![CDATA[", "");
			unit_str.replace("]]", "");
			unit_str = SoapRequest.parseResponse(unit_str);
			if (!unit_str.equals("")) {
				user.setUnitNo(SoapRequest.parseResponse(unit_str));
			}
			if (!SoapRequest.parseResponse(address_sub.getPropertyAsString("postal-code")).equals("")) {
				user.setPostalCode(SoapRequest.parseResponse(address_sub.getPropertyAsString("postal-code")));
			}
		}
	}
	
}
