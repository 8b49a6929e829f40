/*
 * Shows and edits a China address in the profile screen as four chained spinners (state, city,
 * district, subdistrict) plus a free-text address line. When the profile response arrives,
 * onGetProfileRespond gives each spinner a one-entry adapter holding the saved name and code, then
 * disables the spinners. Touching a spinner whose list is not loaded runs CNAddressAsyncTask with
 * the parent level's selected type code, installs the returned list and opens the dropdown.
 * Picking an item clears every lower level through resetAddressFieldByLevel, so levels must be
 * filled from the top down. Before submit, the selected code and value of each spinner that has an
 * adapter are written into editInfo.
 */
package com.tortalin.capitastar.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.adapter.CountryAdapter;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.country.CNAddressAsyncTask;
import com.tortalin.android.country.CNAddressCompleteListener;
import com.tortalin.android.country.CountryData;
import com.tortalin.android.util.AlertUtil;
import com.tortalin.capitastar.model.UserModel;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ProfileChina extends Profile  {
	/**
	 * Set in onCreateView and used by the touch handlers to load strings and show alert dialogs.
	 */
	private Context context;
	
	Spinner stateSpinner,citySpinner,districtSpinner,subdistrictSpinner;
	TableRow tbr_register_state,tbr_register_city,tbr_register_district,tbr_register_subdistrict;
	TableRow tbr_register_address;
	/**
	 * m_districtName starts empty and is assigned only in onGetProfileRespond; while it is blank,
	 * OnGetProfilePostExec hides the address rows and it feeds the validation flag.
	 */
	String m_districtName="",m_postalCodeString="";
	EditText china_addressEditText;
	
	/**
	 * Codes and values parsed from the profile response. district_code is also overwritten when a
	 * district is picked and set to "" when level 2 is reset.
	 */
	String state_code,state_value;
	String city_code,city_value;
	String district_code;
	String district_value;
	String subdistrict_code;
	String subdistrict_value;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is assigned before initUI, so the touch handlers built there can use it.
		context=getActivity();
        view = inflater.inflate(R.layout.activity_profile_china, container, false);

        // The title is set twice: first through ActionBarFont, then through Capitastar with an
        // explicit font asset path.
        ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.menu_profile));
		Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.menu_profile), "fonts/HelvLight-Regular.ttf");
		
        initUI(view);
		imageInit();
		// Lets onOptionsItemSelected below receive the save and home items.
		setHasOptionsMenu(true);
		
		return view;
	}

	@Override
	protected void initUI(View view){
		// The superclass binds its own views first; this method then adds the China-specific rows
		// and spinners.
		super.initUI(view);
		
		tbr_profile_postal = (TableRow) view.findViewById(R.id.tbr_profile_postal);
		tbr_profile_unit = (TableRow) view.findViewById(R.id.tbr_profile_unit);
		
		stateSpinner=((Spinner)view.findViewById(R.id.spinnerState));
		citySpinner=((Spinner)view.findViewById(R.id.spinnerCity));
		districtSpinner=((Spinner)view.findViewById(R.id.spinnerDistrict));
		subdistrictSpinner=((Spinner)view.findViewById(R.id.spinnerSubDistrict));
		
		tbr_register_state = (TableRow) view.findViewById(R.id.TableRowState);
		tbr_register_city = (TableRow) view.findViewById(R.id.TableRowCity);
		tbr_register_district = (TableRow) view.findViewById(R.id.TableRowDistrict);
		tbr_register_subdistrict = (TableRow) view.findViewById(R.id.TableRowSubDistrict);
		tbr_register_address = (TableRow) view.findViewById(R.id.tbr_register_address);
		
		// The address row is always hidden here and nothing in this class shows it again, but its
		// EditText is still read and submitted.
		tbr_register_address.setVisibility(View.GONE);
		
		china_addressEditText = (EditText) view.findViewById(R.id.et_register_address);
		
		// Each spinner loads its options lazily on touch; the touch is consumed until the options are loaded.
		stateSpinner.setClickable(false);
		stateSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Only the finger-up event starts a load, so one tap issues one request.
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	// A reload also happens when the spinner has an adapter but is not clickable,
		        	// which is the state resetAddressFieldByLevel leaves behind. The next tap
		        	// after a parent change therefore fetches a fresh list.
		        	if (stateSpinner.getAdapter() == null || stateSpinner.getAdapter().getCount() <= 0 ||
		        	        	stateSpinner.isClickable() == false)
		    		{
		        		// The top level is queried with the fixed arguments "COUNTRY" and "CN".
		        		// When the result is null, the spinner stays non-clickable and nothing is
		        		// shown.
		        		new CNAddressAsyncTask(getActivity(),new CNAddressCompleteListener() {
		
		        	        @Override
		        	        public void onInitListener() {
		        	            
		        	        }
		        	        @Override
		        	        public void onCompleteListener(CountryData cData[]) {
		        	        	if (cData != null) {
		        	        		stateSpinner.setClickable(true);
		        	        		CountryAdapter sAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,
		        	            				getArrayListStringFromCountryMap(cData));
		        	        		sAdapter.setCountryDataArray(cData);
		        	        		stateSpinner.setAdapter(sAdapter);
		        	            	stateSpinner.performClick();
		        				}
		        	        }
		        		}).execute("COUNTRY", "CN");
		    		}
		        	// The selection listener is installed again on every finger-up. Each call
		        	// replaces the previous listener, so only one is ever active.
		        	stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	            	{
	
	    			@Override
	    			public void onItemSelected(AdapterView<?> arg0, View arg1,
	    					int position, long arg3) {
	    				// A new state makes the city, district and subdistrict lists stale, so all
	    				// three are cleared.
	    				resetAddressFieldByLevel(1);
	    			}
	
	    			@Override
	    			public void onNothingSelected(AdapterView<?> arg0) {
	    				
	    			}
	    		});
		        }
		        return !v.isClickable();
		    }
		});
		
		citySpinner.setClickable(false);
		citySpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (citySpinner.getAdapter() == null || citySpinner.getAdapter().getCount() <= 0 ||
		        	        	citySpinner.isClickable() == false)
		    		{
		        		// A city list needs a loaded state list. Without one, the alert message is
		        		// formatted with the city label instead.
		        		if (stateSpinner.getAdapter() == null || stateSpinner.getAdapter().getCount() <= 0){
		        			String msg = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_city));
		        			String m_strTitle = context.getString(R.string.address_alert_title);
		    		        AlertUtil.showDialog(context, m_strTitle,msg);
		        		}else{
		        			// Example: if state position 2 is selected, getTypeCode(2) returns
		        			// that entry's code, and the task runs ("STATE", code) to fetch the
		        			// cities under it.
		        			int currentPosition=stateSpinner.getSelectedItemPosition();
		    				((CountryAdapter)stateSpinner.getAdapter()).getCodeSystem(currentPosition);
		    				String typeCode=((CountryAdapter)stateSpinner.getAdapter()).getTypeCode(currentPosition);
		        			new CNAddressAsyncTask(getActivity(),new CNAddressCompleteListener() {
		            			
		            	        @Override
		            	        public void onInitListener() {
		            	            
		            	        }
		            	        @Override
		            	        public void onCompleteListener(CountryData cData[]) {
		            	        	if (cData != null) {
		            	        		citySpinner.setClickable(true);
		            	        		CountryAdapter cAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,
		            	            				getArrayListStringFromCountryMap(cData));
		            	        		cAdapter.setCountryDataArray(cData);
		            	        		citySpinner.setAdapter(cAdapter);
		            	            	citySpinner.performClick();	        	        				
		            				}
		            	        }
		            		}).execute("STATE", typeCode);
		        		}
		        		
		    		}
		        	citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		        	{

		    			@Override
		    			public void onItemSelected(AdapterView<?> arg0, View arg1,
		    					int position, long arg3) {
		    				// Level 2 clears the district and subdistrict and blanks
		    				// district_code.
		    				resetAddressFieldByLevel(2);									
		    			}

		    			@Override
		    			public void onNothingSelected(AdapterView<?> arg0) {
		    				
		    			}
		    		});
		        }
		        
		        return !v.isClickable();
		    }
		});
		
		districtSpinner.setClickable(false);
		districtSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (districtSpinner.getAdapter() == null || districtSpinner.getAdapter().getCount() <= 0 ||
		        	        	districtSpinner.isClickable() == false)
		    		{
		        		// The district level needs a loaded city list. Without one, the alert is
		        		// formatted with the address_provinces label.
		        		if (citySpinner.getAdapter() == null || citySpinner.getAdapter().getCount() <= 0){
		        			String msg = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_provinces));
		        			String m_strTitle = context.getString(R.string.address_alert_title);
		    		        AlertUtil.showDialog(context, m_strTitle,msg);
		        		}else{
		        			int currentPosition=citySpinner.getSelectedItemPosition();
		    				((CountryAdapter)citySpinner.getAdapter()).getCodeSystem(currentPosition);
		    				// The type code of the selected city is sent with "CITY" to fetch its
		    				// districts.
		    				String typeCode=((CountryAdapter)citySpinner.getAdapter()).getTypeCode(currentPosition);
		        			new CNAddressAsyncTask(getActivity(),new CNAddressCompleteListener() {
		            			
		            	        @Override
		            	        public void onInitListener() {
		            	            
		            	        }
		            	        @Override
		            	        public void onCompleteListener(CountryData cData[]) {
		            	        	if (cData != null) {
		            	        		districtSpinner.setClickable(true);
		            	        		CountryAdapter dAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,
		            	            				getArrayListStringFromCountryMap(cData));
		            	        		dAdapter.setCountryDataArray(cData);
		            	        		districtSpinner.setAdapter(dAdapter);
		            	            	districtSpinner.performClick();
		            				}
		            	        }
		            		}).execute("CITY", typeCode);
		        		}
		    		}
		        	districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		        	{
		    			@Override
		    			public void onItemSelected(AdapterView<?> arg0, View arg1,
		    					int position, long arg3) {
		    				// The reset runs before district_code is assigned. Level 3 only clears
		    				// the subdistrict and never touches district_code, so the new code
		    				// survives.
		    				resetAddressFieldByLevel(3);
		    				district_code=((CountryAdapter)districtSpinner.getAdapter()).getTypeCode(position);
		    			}

		    			@Override
		    			public void onNothingSelected(AdapterView<?> arg0) {
		    				
		    			}
		    		});
		        }
		        
		        return !v.isClickable();
		    }
		});
		
		subdistrictSpinner.setClickable(false);
		subdistrictSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	if (subdistrictSpinner.getAdapter() == null || subdistrictSpinner.getAdapter().getCount() <= 0 ||
		        	        	subdistrictSpinner.isClickable() == false)
		    		{
		        		// The subdistrict level needs a loaded district list. This is the lowest
		        		// level, so no selection listener is registered for it.
		        		if (districtSpinner.getAdapter() == null || districtSpinner.getAdapter().getCount() <= 0){
		        			String msg = String.format(context.getString(R.string.address_alert_message), context.getString(R.string.address_district));
		        			String m_strTitle = context.getString(R.string.address_alert_title);
		    		        AlertUtil.showDialog(context, m_strTitle,msg);
		        		}else{
		        			int currentPosition=districtSpinner.getSelectedItemPosition();
		    				((CountryAdapter)districtSpinner.getAdapter()).getCodeSystem(currentPosition);
		    				String districtCode=((CountryAdapter)districtSpinner.getAdapter()).getTypeCode(currentPosition);
		        			new CNAddressAsyncTask(getActivity(),new CNAddressCompleteListener() {
		            			
		            	        @Override
		            	        public void onInitListener() {
		            	            
		            	        }
		            	        @Override
		            	        public void onCompleteListener(CountryData cData[]) {
		            	        	if (cData != null) {
		            	        		subdistrictSpinner.setClickable(true);
		            	        		CountryAdapter sAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,
		            	            				getArrayListStringFromCountryMap(cData));
		            	        		sAdapter.setCountryDataArray(cData);
		            	        		subdistrictSpinner.setAdapter(sAdapter);
		            	            	subdistrictSpinner.performClick();	        	        				
		            				}else{
		            					String m_strMsg =context.getString(R.string.address_search_nofound_message);
		            		        	String m_strTitle = context.getString(R.string.address_search_title);
		            		        	AlertUtil.showDialog(context, m_strTitle,m_strMsg);
		            				}
		            	        }
		            		}).execute("DISTRICT", districtCode);
		        		}
		    		}
		        	
		        }
		        
		        return !v.isClickable();
		    }
		});
	}
	
	// Clears the given level and every level below it.
	private void resetAddressFieldByLevel(int level){
		
		// The method recurses one level deeper each time and stops once level reaches 4. Example:
		// reset(2) clears the district, then reset(3) clears the subdistrict, then reset(4)
		// returns.
		if(level<=3){
			switch(level){
				case 1:
					// The adapter object is kept but its data array is nulled and the view is
					// notified. Setting clickable to false makes the next tap refetch the list.
					if(citySpinner.getAdapter()!=null)
					{
						citySpinner.setClickable(false);
						((CountryAdapter)citySpinner.getAdapter()).setCountryDataArray(null);
						((CountryAdapter)citySpinner.getAdapter()).notifyDataSetChanged();
					}
					break;
				case 2:
					if(districtSpinner.getAdapter()!=null)
					{
						districtSpinner.setClickable(false);
						((CountryAdapter)districtSpinner.getAdapter()).setCountryDataArray(null);
						((CountryAdapter)districtSpinner.getAdapter()).notifyDataSetChanged();
						district_code="";
					}
					break;
				case 3:
					if(subdistrictSpinner.getAdapter()!=null)
					{
						subdistrictSpinner.setClickable(false);
						((CountryAdapter)subdistrictSpinner.getAdapter()).setCountryDataArray(null);
						((CountryAdapter)subdistrictSpinner.getAdapter()).notifyDataSetChanged();
					}
					break;
			}
			resetAddressFieldByLevel(level+1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The superclass always runs first, so editing_mode below already reflects how the parent
		// handled this same item.
		boolean superRet = super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case R.id.action_save:
			// The spinners and the address box follow editing_mode. They are enabled only while
			// editing.
			if(editing_mode){
				stateSpinner.setEnabled(true);
				citySpinner.setEnabled(true);
				districtSpinner.setEnabled(true);
				subdistrictSpinner.setEnabled(true);
				china_addressEditText.setEnabled(true);
			}else{
				stateSpinner.setEnabled(false);
				citySpinner.setEnabled(false);
				districtSpinner.setEnabled(false);
				subdistrictSpinner.setEnabled(false);
				china_addressEditText.setEnabled(false);
			}
			break;
		case android.R.id.home:
			break;
		default:
			// Save and home return true; every other item returns the superclass result.
			ret = superRet;
			break;
		}
		
		return ret;
	}

	@Override
	protected ArrayList<Boolean> onValidateBeforeSubmit(){
		// The list always holds exactly one flag. The flag is true when district_code is non-empty
		// or m_districtName is blank, and the dialog appears only when the flag is false.
		ArrayList<Boolean> profile_fields = new ArrayList<Boolean>();
		
		boolean error = false;
		
		// A null district_code is not equal to "", so null also sets the flag to true.
		if(!"".equals(district_code)){
			error = true;
		}
		
		// m_districtName is filled from the district value in onGetProfileRespond.
		if (m_districtName.trim().equals(""))
			error = true;
		
		profile_fields.add(error);
		
		if(!error)
			AlertUtil.showDialog(getActivity(), getString(R.string.address_not_select_error_title), getString(R.string.address_not_select_error_message));
		
		return profile_fields;
	}

	@Override
	protected void onBeforeSubmit(){
		// Nothing is added when editInfo is null. Otherwise the address text is always added, and
		// each level is added only when its spinner has an adapter.
		if (editInfo != null) {
			editInfo.addProperty("china-address", china_addressEditText.getText().toString());
			int pickAt;
			String value, code;
			if(stateSpinner.getAdapter()!=null){
				// Both code and value are read at the spinner's current position. Before any
				// reload this is the single saved entry from onGetProfileRespond, so an untouched
				// level resubmits its saved values.
				pickAt=stateSpinner.getSelectedItemPosition();
				value=((CountryAdapter)stateSpinner.getAdapter()).getTypeValue(pickAt);
				code=((CountryAdapter)stateSpinner.getAdapter()).getTypeCode(pickAt);										
				editInfo.addProperty("state_code", code);
				editInfo.addProperty("state_value", value);
			}
			if(citySpinner.getAdapter()!=null){
				pickAt=citySpinner.getSelectedItemPosition();
				value=((CountryAdapter)citySpinner.getAdapter()).getTypeValue(pickAt);
				code=((CountryAdapter)citySpinner.getAdapter()).getTypeCode(pickAt);
				editInfo.addProperty("city_code", code);
				editInfo.addProperty("city_value", value);
			}
			if(districtSpinner.getAdapter()!=null){
				pickAt=districtSpinner.getSelectedItemPosition();
				value=((CountryAdapter)districtSpinner.getAdapter()).getTypeValue(pickAt);
				code=((CountryAdapter)districtSpinner.getAdapter()).getTypeCode(pickAt);
				editInfo.addProperty("district_code", code);
				editInfo.addProperty("district_value", value);
			}
			if(subdistrictSpinner.getAdapter()!=null){
				pickAt=subdistrictSpinner.getSelectedItemPosition();
				value=((CountryAdapter)subdistrictSpinner.getAdapter()).getTypeValue(pickAt);
				code=((CountryAdapter)subdistrictSpinner.getAdapter()).getTypeCode(pickAt);
				editInfo.addProperty("subdistrict_code", code);
				editInfo.addProperty("subdistrict_value", value);
			}			
		}
	}

	@Override
	protected void OnGetProfilePostExec(SoapObject address_sub, UserModel user){
		// All layout changes below apply only to the HOME address type; for any other type this
		// method does nothing.
		if(address_sub.getPropertyAsString("address-type").equals("HOME")){
			FLAG_FOREIGNER = true;
			tbr_profile_postal.setVisibility(View.VISIBLE);
			tbr_profile_unit.setVisibility(View.GONE);
			
			tbr_profile_email.setBackgroundResource(R.drawable.register_form_mid);
			
			// The password row gets fresh MATCH_PARENT / WRAP_CONTENT params with all margins set
			// to zero.
			TableRow.LayoutParams prms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			prms.setMargins(0, 0, 0, 0);
			tbr_profile_pw.setLayoutParams(prms);
			
			unit.setText("");
			
			// The parsed postal code is shown in the postal field and also stored on the user
			// model.
			m_postalCodeString = SoapRequest.parseResponse(address_sub.getPropertyAsString("postal-code"));
			postal.setText(m_postalCodeString);
			user.setPostalCode(m_postalCodeString);
			
			
			// When no district name was received, the postal row and all four spinner rows are
			// hidden, even though the postal row was just made visible above.
			if (m_districtName.trim().equals("")){
				tbr_profile_postal.setVisibility(View.GONE);
				
				tbr_register_state.setVisibility(View.GONE);
				tbr_register_city.setVisibility(View.GONE);
				tbr_register_district.setVisibility(View.GONE);
				tbr_register_subdistrict.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onGetProfileRespond(SoapObject resultObj, UserModel user){
		// Each level of the SOAP tree is null-checked. If any one is missing, no field, user value
		// or spinner is changed.
		if (resultObj != null) {
			SoapObject addresses = (SoapObject) resultObj.getProperty("addresses");
			if (addresses != null) {
				SoapObject address = (SoapObject) addresses.getProperty("address");
				if (address != null) {
					String address1 = SoapRequest.parseResponse(address.getPropertyAsString("address1"));
					// The address text is copied only when parsing gives a non-null string, but
					// the box is disabled either way.
					if(address1!=null)
					{							
						china_addressEditText.setText(address1);
						user.setAddress(address1);
					}
					
					china_addressEditText.setEnabled(false);
														
					// Each code and value pair is parsed and stored on the user model. The same
					// field names are reused as object fields for later validation and display.
					state_code = SoapRequest.parseResponse(address.getPropertyAsString("state"));
					state_value = SoapRequest.parseResponse(address.getPropertyAsString("state-value"));
					
					user.setState(state_code);
					user.setStateValue(state_value);
					
					city_code = SoapRequest.parseResponse(address.getPropertyAsString("city-code"));
					city_value = SoapRequest.parseResponse(address.getPropertyAsString("city"));
					
					user.setCityCode(city_code);
					user.setCity(city_value);
					
					district_code = SoapRequest.parseResponse(address.getPropertyAsString("district-code"));
					district_value = SoapRequest.parseResponse(address.getPropertyAsString("district"));
					
					user.setDistrictCode(district_code);
					user.setDistrict(district_value);
					
					subdistrict_code = SoapRequest.parseResponse(address.getPropertyAsString("sub-district-code"));
					subdistrict_value = SoapRequest.parseResponse(address.getPropertyAsString("sub-district"));
					
					user.setSubdistrictCode(subdistrict_code);
					user.setSubdistrict(subdistrict_value);
					
					// The spinners start read-only. The save action in onOptionsItemSelected
					// enables them again when editing_mode is true.
					stateSpinner.setEnabled(false);
					citySpinner.setEnabled(false);
					districtSpinner.setEnabled(false);
					subdistrictSpinner.setEnabled(false);
					
					// Each spinner gets a one-entry adapter with the saved name and code, so
					// position 0 shows the stored choice and onBeforeSubmit can read it back. This
					// method does not make the spinners clickable, so the touch handlers still
					// treat these lists as not loaded.
					CountryData[] cDataArray1 = new CountryData[1];
					CountryData cData1 = new CountryData();
					cData1.setName(state_value);
					cData1.setTypeCode(state_code);
					cDataArray1[0] = cData1;
					CountryAdapter sAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,getArrayListStringFromCountryMap(cDataArray1));
					sAdapter.setCountryDataArray(cDataArray1);
					stateSpinner.setAdapter(sAdapter);
					
					CountryData[] cDataArray2 = new CountryData[1];
					CountryData cData2 = new CountryData();
					cData2.setName(city_value);
					cData2.setTypeCode(city_code);
					cDataArray2[0] = cData2;
					List<String> cList2 = new ArrayList<String>(){{
						add(city_value);
					}};
					CountryAdapter cAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,getArrayListStringFromCountryMap(cDataArray2));
					cAdapter.setCountryDataArray(cDataArray2);
					citySpinner.setAdapter(cAdapter);
					
					CountryData[] cDataArray3 = new CountryData[1];
					CountryData cData3 = new CountryData();
					cData3.setName(district_value);
					cData3.setTypeCode(district_code);
					// Copying the district value here is what lets OnGetProfilePostExec and
					// onValidateBeforeSubmit see whether a district exists.
					m_districtName = district_value;
					cDataArray3[0] = cData3;
					List<String> cList3 = new ArrayList<String>(){{
						add(district_value);
					}};
					CountryAdapter dAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,getArrayListStringFromCountryMap(cDataArray3));
					dAdapter.setCountryDataArray(cDataArray3);
					districtSpinner.setAdapter(dAdapter);
					
					CountryData[] cDataArray4 = new CountryData[1];
					CountryData cData4 = new CountryData();
					cData4.setName(subdistrict_value);
					cData4.setTypeCode(subdistrict_code);
					cDataArray4[0] = cData4;
					List<String> cList4 = new ArrayList<String>(){{
						add(subdistrict_value);
					}};
					CountryAdapter subsAdapter=new CountryAdapter(getActivity(),android.R.layout.simple_list_item_1,getArrayListStringFromCountryMap(cDataArray4));
					subsAdapter.setCountryDataArray(cDataArray4);
					subdistrictSpinner.setAdapter(subsAdapter);
					
				}				
			}
		}
	}
	
	/**
	 * The names are collected in array order, so list index i matches CountryData index i, which
	 * the adapter's getTypeCode and getTypeValue look up by position. Every caller passes a
	 * non-null array.
	 */
	private List<String> getArrayListStringFromCountryMap(CountryData[] regionList){
		List<String> list=new ArrayList<String>();
		
			for(int j=0;j<regionList.length;j++){
				list.add(regionList[j].getName());
			}
			
		return list;
	}
}
