/*
 * Shows each UserChanceSummaries entry as a row with its name and its balance as a whole number.
 * Rows reuse a ViewHolder kept in the row's tag, so child views are looked up only when a row is
 * first inflated.
 */
package com.tortalin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.UserChanceSummaries;
import com.pritarel.capitastar.china.R;

import java.util.ArrayList;

public class GameChanceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserChanceSummaries> chanceList;
	ViewHolder holder = null;
	
	public GameChanceAdapter(Context context, ArrayList<UserChanceSummaries> data) {
		super();
		this.context = context ;
		this.chanceList = data;
	}

	@Override
	public int getCount() {
		return chanceList.size();
	}

	@Override
	public Object getItem(int position) {
		return chanceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		String name;
		int chances;
		// The holder is a field that is reset and reassigned on every getView call.
		holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_game_chances, null);

			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.tvName);
			holder.noOfChances = (TextView) row.findViewById(R.id.tvChances);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// With an empty list, the row is returned without being filled.
		if(!chanceList.isEmpty())
		{
			name = chanceList.get(position).getName();
			// The balance is cast to int before it is shown, so the row shows a whole number.
			chances = (int) chanceList.get(position).getBalance();
			
			// If the check on the name passes, the name is shown. Otherwise the text is cleared,
			// so a reused row does not keep the previous entry's name.
			if(StringUtil.checkStringForNullEmpty(name))
			{
				holder.name.setText(chanceList.get(position).getName());
			}
			else
			{
				holder.name.setText("");
			}
			
			holder.noOfChances.setText(String.valueOf(chances));
		}

		return row;
	}
	
	public class ViewHolder
	{
		TextView name;
		TextView noOfChances;
	}

}
