/*
 * Searches malls, promotions and shops by keyword and shows the matches as a sectioned list, with
 * a list of top searches shown while no search applies. Typing in the action-bar SearchView
 * reaches onTextChanged: under three characters it reloads top searches through Volley, and from
 * three characters it waits 500 ms, cancels earlier getSearch tasks and starts a new one.
 * getSearch saves the query, fetches results off the UI thread, merges them into loadList and
 * turns them into listObj with buildList. Taps on a result map the row back to its loadList entry
 * and open a detail fragment. onResume reruns the last saved query or, if there is none, loads top
 * searches.
 */
package com.tortalin.capitastar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.SearchAdapter;
import com.tortalin.android.api.HTTPHandler;
import com.tortalin.android.api.json.JsonRequest;
import com.tortalin.android.search.MallObj;
import com.tortalin.android.search.PromoObj;
import com.tortalin.android.search.SearchListItem;
import com.tortalin.android.search.SearchObj;
import com.tortalin.android.search.SearchSectionItem;
import com.tortalin.android.search.SearchTypeObj;
import com.tortalin.android.search.TenantObj;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SearchView.OnQueryTextListener {
	public static final String TAG = SearchFragment.class.getSimpleName();
	
	private View view;
	private SearchView searchView;
	private EditText searchbar;
	private ListView topSearchList;
	private ListView offers_list;
	private TextView list_empty;
	private View list_section;
	private TextView section_title;
	private ProgressBar pageLoadingBar;

	// Search Objects
	private SearchAdapter arrayAdapter;
	/**
	 * Filled by the top-search response; onItemClick reads the tapped phrase from it by row
	 * position.
	 */
	private ArrayList<String> topSearch = new ArrayList<String>();
	
	/**
	 * _handler and _runnable debounce typing: each new long-enough text replaces the pending
	 * runnable before it runs.
	 */
	private Handler _handler;
	private Runnable _runnable;
	private getSearch search = null;
	/**
	 * Search tasks started from typing, kept so the next debounced search can cancel them.
	 */
	private ArrayList<getSearch> list_search = new ArrayList<SearchFragment.getSearch>();
	/**
	 * Merged results in the order malls, promos, tenants; selectItem indexes into it, so it must
	 * match the listObj built from it.
	 */
	private ArrayList<SearchTypeObj> loadList;
	/**
	 * Rows shown in offers_list: section headers plus one item per loadList entry.
	 */
	private ArrayList<SearchObj> listObj;
	
	// SearchView
	private String searchQuery="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.android_list_search, container, false);
		initUI(view);
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_search), "fonts/HelvLight-Regular.ttf");
		ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_search));

		setHasOptionsMenu(true);
		
		search = new getSearch();
		
		// _runnable starts as an empty runnable because onTextChanged only debounces when both
		// _handler and _runnable are non-null.
		_handler = new Handler();
		_runnable = new Runnable() {
			@Override
			public void run() {				    
			}
		};
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkForCrashes();
		// Reads the query that doInBackground stores under the key "Search", so a returning user
		// sees the last search rerun.
		String previous_query = CapitastarConfig.getSearchList(getActivity(), "Search");				
		if (StringUtil.checkStringForNullEmpty(previous_query)) {
			searchQuery=previous_query;
		}
		if (StringUtil.checkStringForNullEmpty(searchQuery)) {
			new getSearch().execute(searchQuery);
		} else {
			getTopSearch();
			// arrayAdapter is created in initUI, which onCreateView runs before any
			// onResume.
			arrayAdapter.clear();
			arrayAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void checkForCrashes(){
		// Registered on every resume; returning true uploads stored crash reports without asking
		// the user.
		CrashManager.register(getActivity(), CapitastarConst.hockeyAppId, new CrashManagerListener() {
			
			@Override
			public boolean shouldAutoUploadCrashes() {
				return true;
			}
		});
	}
	
	/**
	 * Builds one header per result type that is present, followed by that type's items. Each
	 * item's id is 100 plus its index in items. Example: items [mall, mall, promo] gives header
	 * 100, mall 100, mall 101, header 200, promo 102.
	 */
	private ArrayList<SearchObj> buildList(ArrayList<SearchTypeObj> items){
    	ArrayList<SearchObj> listObj = new ArrayList<SearchObj>();
    	// Headers use 100, 200 and 300, and selectItem subtracts 100 from an item id to get its
    	// index back.
    	int sectionID = 100;
    	
    	if (items.size()>0) {
        	if(SearchTypeObj.find(items, MallObj.class)) {
        		listObj.add(SearchSectionItem.create(sectionID,
        				getString(R.string.search_details_malls)));
        		
        		for (int i=0; i<items.size(); i++) {
    				if (items.get(i) instanceof MallObj) {
    					listObj.add(SearchListItem.create(sectionID + i,
    							((MallObj) items.get(i)).getMall_name(),
    							0,
    							true,
    							getActivity(),
    							((MallObj) items.get(i))));
    				}
    			}
        	}
        	
    		if (SearchTypeObj.find(items, PromoObj.class)) {
    			listObj.add(SearchSectionItem.create(sectionID*2,
    					getString(R.string.search_details_promotions)));
    			
    			for (int i=0; i<items.size(); i++) {
    				if (items.get(i) instanceof PromoObj) {
    					listObj.add(SearchListItem.create(sectionID + i,
    							((PromoObj) items.get(i)).getDisplay_name(),
    							1,
    							true,
    							getActivity(),
    							((PromoObj) items.get(i))));
    				}
    			}
        	}
        	
			if (SearchTypeObj.find(items, TenantObj.class)) {
				// The shops header quotes searchQuery, so searchQuery must hold the current query
				// before this runs.
				String shops = String.format(getString(R.string.search_details_shops), "\"" + searchQuery + "\"");
				listObj.add(SearchSectionItem.create(sectionID*3,
						shops));
				
				for (int i=0; i<items.size(); i++) {
					if (items.get(i) instanceof TenantObj) {
						listObj.add(SearchListItem.create(sectionID + i,
								((TenantObj) items.get(i)).getBusiness_name(),
								2,
								true,
								getActivity(),
								((TenantObj) items.get(i))));
					}
				}
        	}
        }
		
		return listObj;
    }
	
	// ===========================================================
    // Init 
    // ===========================================================
    private void initUI(View view){
    	pageLoadingBar = (ProgressBar) view.findViewById(R.id.pb_offers);
		pageLoadingBar.setVisibility(View.INVISIBLE);
    	
    	// Trending & Recommended section header
    	list_section = view.findViewById(R.id.layout_search_top_section);
    	section_title = (TextView) list_section.findViewById(android.R.id.text1);
    	section_title.setText(getString(R.string.search_top_section_header));
    	
    	// popular search
		topSearchList = (ListView) view.findViewById(R.id.lv_search_trend);
		topSearchList.setOnItemClickListener(this);
		
		// Search results
		offers_list = (ListView) view.findViewById(R.id.lv_offers);
		offers_list.setOnItemClickListener(SearchFragment.this);
		list_empty = (TextView) view.findViewById(R.id.tv_empty);
		
		// Starts with an empty list so arrayAdapter exists before onResume or onTextChanged clear
		// it. offers_list gets an adapter only in onPostExecute.
		loadList = new ArrayList<SearchTypeObj>();
		listObj = buildList(loadList);
		arrayAdapter = new SearchAdapter(getActivity(), R.layout.android_search_item, listObj);
		
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Both lists share this listener, so the list's view id decides what a tap means.
		switch (parent.getId()) {
		case R.id.lv_offers:
			selectItem(position);
			break;
		case R.id.lv_search_trend:
			// When topSearch is empty, the tap is ignored and no search starts.
			if (!topSearch.isEmpty()) {
				new getSearch().execute(topSearch.get(position));
			}
		default:
			break;
		}
	}
    
    private void selectItem(int position) {
    	// Header rows are not SearchListItem, so taps on them do nothing.
    	if (listObj.get(position) instanceof SearchListItem) {
    		Bundle args = new Bundle();
    		Fragment fragment = null;
    		SearchListItem item = (SearchListItem) listObj.get(position);
    		// Recovers the loadList index. Example: the promo row with id 102 gives index 2, the
    		// third merged result.
    		int position_id = listObj.get(position).getId() - 100;
    		
    		// Section types 0, 1 and 2 are the codes buildList gives to malls, promos and tenants.
    		if (item.getSectionType() == 0) {
    			args.putSerializable("mall_detail", (MallObj)loadList.get(position_id));
    			fragment = new SearchDetailFragment();
    			fragment.setArguments(args);
    		} else if (item.getSectionType() == 1) {
    			args.putSerializable("promo_detail", (PromoObj)loadList.get(position_id));
    			fragment = new SearchPromoFragment();
    			fragment.setArguments(args);
    		} else if (item.getSectionType() == 2) {
    			// Tenants are passed as id and name, not as the whole object.
    			args.putInt("type", 2);
    			args.putInt("tenantID", ((TenantObj)loadList.get(position_id)).getId());
    			args.putString("tenant_name", ((TenantObj)loadList.get(position_id)).getBusiness_name());
    			fragment = new SearchListFragment();
    			fragment.setArguments(args);
    		}
    		
    		// Replacing content_frame and adding to the back stack lets Back return to these
    		// results.
    		if (fragment != null) {
    			FragmentManager fragmentManager = getFragmentManager();
    			fragmentManager.beginTransaction()
    			.replace(R.id.content_frame, fragment)
    			.addToBackStack(null)
    			.commit();
    		}
    	}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.search_menu, menu); 
    	searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    	searchView.setSubmitButtonEnabled(false);
    	
    	// Makes every keystroke reach onQueryTextChange and onTextChanged.
    	searchView.setOnQueryTextListener(this);
    	searchView.setIconifiedByDefault(true);
    	super.onCreateOptionsMenu(menu, inflater);
    }
	
	// Search
    private void getTopSearch(){
    	String url = CapitastarConst.URL_search_top;
		// Appends the required query parameters, starting with "?".
		String param = CapitastarConst.addRequiredString(getActivity(), "?");
		url = url + param;
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() { 
 
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has left its activity, so a missing
                // activity skips all UI work.
                if (getActivity() == null) {
                    return;
                }
                JsonRequest jsonRequest = new JsonRequest();
                topSearch = jsonRequest.jsonGetTopSearch(response);
                // An empty response hides both the header and the list, so no stale phrases stay
                // clickable.
                if (topSearch.size()<=0) {
					topSearchList.setVisibility(View.GONE);
					list_section.setVisibility(View.GONE);
				} else {
					topSearchList.setVisibility(View.VISIBLE);
					list_section.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							R.layout.android_simple_list_item_1,
							topSearch);
			        topSearchList.setAdapter(adapter);		        
				}
            }
        }, new Response.ErrorListener() { 
 
            @Override 
            public void onErrorResponse(VolleyError error) { 
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (getActivity() == null) {
                    return;
                }
                Crouton.makeText(getActivity(),getString(R.string.error_header) + error.getMessage(), Style.ALERT).show();
            }
        });
		// Sent through the app-wide Volley queue, so the callbacks run on the UI thread.
		Capitastar.getInstance().addToRequestQueue(jsonObjReq);
	}
    
    /**
     * Returns either the merged result list or the caught Exception as one Object, and
     * onPostExecute tells them apart with instanceof.
     */
    private class getSearch extends AsyncTask<String, Void, Object> {
    	/**
    	 * Keeps this task's own query so onPostExecute can put it back into searchQuery.
    	 */
    	private String query;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
			pageLoadingBar.setVisibility(View.VISIBLE);
		}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		search = null;
    	}

    	@Override
		protected Object doInBackground(String... params) {
    		Object o = null;
    		try {
    			// save keywords
    			searchQuery = params[0];
    			query = params[0];
    			// Saved before the request, so onResume reruns this query even if the request
    			// fails.
    			CapitastarConfig.setSearchList(getActivity(), "Search", searchQuery);
    			
    			List<NameValuePair> params_search = new ArrayList<NameValuePair>();
    			params_search.add(new BasicNameValuePair("s", params[0]));

    			JSONObject json = HTTPHandler.HTTPRequestResult(getActivity(),CapitastarConst.URL_search,params_search);
    			JsonRequest jsonRequest = new JsonRequest();
    			
    			// This local list shadows the field; the field is replaced only in onPostExecute
    			// on the UI thread.
    			ArrayList<SearchTypeObj> loadList = new ArrayList<SearchTypeObj>();
    			ArrayList<MallObj> malls = jsonRequest.jsonGetMalls(json);
				ArrayList<PromoObj> promos = jsonRequest.jsonGetPromos(json);
				ArrayList<TenantObj> tenants = jsonRequest.jsonGetTenants(json);

				// The order malls, promos, tenants fixes the indexes that buildList ids and
				// selectItem rely on.
				loadList.addAll(malls);
				loadList.addAll(promos);
				loadList.addAll(tenants);

				o = loadList;
			} catch (Exception e) {
				search = null;
				o = e;
			}
    		
    		return o;
		}

    	@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			pageLoadingBar.setVisibility(View.INVISIBLE);
			
			if (result instanceof Exception) {
				// The alert is shown only for exceptions with a message while the fragment is
				// attached.
				if (((Throwable)result).getMessage() != null && getActivity() != null)
					Crouton.makeText(getActivity(),getString(R.string.error_header) + ((Throwable)result).getMessage(), Style.ALERT).show();
	        	
	        } else if (result instanceof ArrayList<?>) { // Array Object	
	        		if (result == null) {
	        			return;
	        		}
	        		loadList = (ArrayList<SearchTypeObj>) result;
	        		
	        		try {
	        			if((getActivity() != null) && loadList != null) {
			        		// Restores this task's query before buildList quotes it in the shops
			        		// header.
			        		if (query != null) {
			        			searchQuery = query;
			        		}
			        		listObj = buildList(loadList);
			    			// A new adapter is made for each result, so later clear calls act on
			    			// the list now shown.
			    			arrayAdapter = new SearchAdapter(getActivity(), R.layout.android_search_item, listObj);
			    			offers_list.setAdapter(arrayAdapter);
			    			
			    			if(!loadList.isEmpty()) {
			    				hideTopSearch();
			    				list_empty.setVisibility(View.GONE);
			    			} else {
			    				// With no results, the not-found message appears only for queries
			    				// of three characters or more; otherwise the views stay as they
			    				// were.
			    				if(StringUtil.checkStringForNullEmpty(searchQuery) && 
			    						searchQuery.length() >= 3) {
			    					hideTopSearch();
			    					list_empty.setText(getString(R.string.search_not_found));
			    					list_empty.setVisibility(View.VISIBLE);
			    				}
			    			}
	        			}
	        		} catch (Exception e) {
						// Failures while showing results are passed to the HockeyApp exception
						// handler instead of crashing.
						ExceptionHandler.saveException(e, null);
					}
	        }
	        search = null;
		}
    	
    }

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit and change share onTextChanged, and returning true marks the event handled. Empty
		// text is filtered here, so these paths never reach onTextChanged's empty branch.
		if (query != null && !query.equals("")) {
			onTextChanged(query);
		}
		LogUtil.L("search ontextsubmit : " + query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText != null && !newText.equals("")) {
			onTextChanged(newText);
		}
		LogUtil.L("search ontextchange : " + newText);
		return true;
	}

	private void onTextChanged(final String text) {
		if (text != null && !text.equals("")) {
			// Example: "ab" shows top searches and the hint; "abc" schedules a search.
			if (text.toString().length() < 3) {
				getTopSearch();
				showTopSearch();
				list_empty.setText(getString(R.string.search_empty));
				list_empty.setVisibility(View.VISIBLE);
				arrayAdapter.clear();
				arrayAdapter.notifyDataSetChanged();
			} else {
				hideTopSearch();
				list_empty.setVisibility(View.GONE);
	
				// Text length >= 3
				// Call Search API after a short delay, cancelling earlier searches
				searchQuery = text;
	
				// Debounce example: "abc" then "abcd" within 500 ms removes the first runnable, so
				// only "abcd" is searched.
				if (_handler != null && _runnable != null) {
					_handler.removeCallbacks(_runnable);
					_runnable = new Runnable() {
						@Override
						public void run() {
							// Earlier tasks are cancelled so a slow older search cannot replace
							// newer results. A cancelled AsyncTask runs onCancelled instead of
							// onPostExecute.
							for (getSearch task : list_search) {
								task.cancel(true);
							}
							list_search.clear();
							getSearch searchtask = new getSearch();
	    					list_search.add(searchtask);
	    					searchtask.execute(text);
						}
					};
					_handler.postDelayed(_runnable, 500);
				}
			}
		} else {
			// Reached only by direct calls with null or empty text; it clears the shown results.
			arrayAdapter.clear();
			arrayAdapter.notifyDataSetChanged();
		}
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Empties the search text and the result list together.
		case R.id.search_cancel:
			searchbar.setText("");
			arrayAdapter.clear();
			arrayAdapter.notifyDataSetChanged();
			break;
		default: break;
		}
	}
	
	/**
	 * The header and the top-search list are always hidden or shown together.
	 */
	private void hideTopSearch() {
		list_section.setVisibility(View.GONE);
		topSearchList.setVisibility(View.GONE);
	}
	
	private void showTopSearch() {
		list_section.setVisibility(View.VISIBLE);
		topSearchList.setVisibility(View.VISIBLE);
	}

}
