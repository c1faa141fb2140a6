/*
 * Receives the summed amount of checked rows from CheckedListAdapter.
 */
package com.quanotra.community.adapter;

import java.math.BigDecimal;

public interface OnCostChangeListener
{

	void costChange(BigDecimal total);
}
