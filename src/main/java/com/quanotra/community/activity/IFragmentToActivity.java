/*
 * Contract for passing one string of data between a fragment and its activity.
 */
package com.quanotra.community.activity;

public interface IFragmentToActivity {
	void setData(String data);
	
	String getData();
}
