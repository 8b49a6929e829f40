/*
 * Lists the user's game chances, which arrive in the fragment arguments as a serializable
 * ArrayList under "game_chances", and shows a text message instead when the list is empty.
 */
package com.tortalin.capitastar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.GameChanceAdapter;
import com.tortalin.capitastar.model.UserChanceSummaries;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class GameChancesFragment extends BaseFragment {

	private ListView chances_list;
	private GameChanceAdapter arrayAdapter;

	public static final String TAG = GameChancesFragment.class.getSimpleName();

	private ArrayList<UserChanceSummaries> chanceList;

	private TextView noChanceTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.android_list_game_chances, container, false);

		// The arguments must hold this key; getArguments() is used here without a null check.
		chanceList = (ArrayList<UserChanceSummaries>) getArguments().getSerializable("game_chances");

		initUI(view);

		// The title is set first, then its font is changed.
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.game_chances_title), "fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.game_chances_title));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void checkForCrashes() {
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}

	/**
	 * Both views are looked up first because the branch below touches one or both.
	 */
	private void initUI(View view) {
		chances_list = (ListView) view.findViewById(R.id.lv_game_chance);
		noChanceTextView = (TextView) view.findViewById(R.id.no_chance_textView);

		// An empty list shows the message and leaves the ListView without an adapter.
		if (!chanceList.isEmpty()) {
			noChanceTextView.setVisibility(View.GONE);
			arrayAdapter = new GameChanceAdapter(getActivity(), chanceList);
			chances_list.setAdapter(arrayAdapter);
		} else {
			noChanceTextView.setVisibility(View.VISIBLE);
		}

	}

}
