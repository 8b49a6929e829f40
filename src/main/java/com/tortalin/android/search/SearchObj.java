/*
 * Contract for a search list row: id, label, type, enabled state, title flag.
 */
package com.tortalin.android.search;

public interface SearchObj {
	int		getId();
	void	setId(int id);
	
	String	getLabel();
	void	setLabel(String label);
	
	int		getType();
	
	boolean isEnabled();
	
	boolean updateActionBarTitle();
}
