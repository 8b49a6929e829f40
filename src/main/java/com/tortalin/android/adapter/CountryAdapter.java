/*
 * Acts as an ArrayAdapter of strings, but takes its item count and its per-position codes and
 * names from a CountryData array set separately, not from the string list given to the
 * constructor. Until setCountryDataArray is called, getCount returns 0, so no entries show.
 */
package com.tortalin.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.tortalin.android.country.CountryData;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<String>{

	private Context context;
	private List<String> objects;
	private CountryData[] countryData;
	private int textViewResourceId;
	
	public CountryAdapter(Context context, int textViewResourceId, List<String> objects) 
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects =  objects;
		this.textViewResourceId = textViewResourceId;
	}
	
	@Override
	public int getCount()
	{
		int count = 0;
		if(countryData != null)
		{
			count = countryData.length;
		}
		return count;
	}

	public void setCountryDataArray(CountryData[] countryData)
	{
		this.countryData = countryData;
	}
	
	/**
	 * A null array returns false; only an array that has been set and has length zero counts as
	 * empty.
	 */
	public boolean isCountryDataArrayEmpty()
	{
		boolean isEmpty = false;
		if(countryData != null)
		{
			if(countryData.length <= 0)
			{
				isEmpty = true;
			}
		}
		return isEmpty;
	}
	
	public String getCodeSystem(int pos)
	{
		String codeSystem = "";
		// Once an array is set, a position outside 0 to length-1 returns an empty string; for
		// example, pos 5 on a 5-entry array returns "".
		if(pos >= 0 && pos < countryData.length)
		{
			codeSystem = countryData[pos].getCodeSystem();
		}
		return codeSystem;
	}
	
	public String getTypeCode(int pos)
	{
		String typeCode = "";
		if( pos >= 0 && pos < countryData.length)
		{
			typeCode = countryData[pos].getTypeCode();
		}
		
		return typeCode;
	}
	
	public String getTypeValue(int pos)
	{
		String typeValue = "";
		if( pos >= 0 && pos < countryData.length)
		{
			typeValue = countryData[pos].getName();
		}
		
		return typeValue;
	}
}
