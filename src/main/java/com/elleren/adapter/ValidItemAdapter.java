/*
 * Adapts a string list for a spinner or list while hiding every entry equal to "INVALID". getCount
 * gives the number of other entries, and each view position is mapped to the raw index of the Nth
 * such entry before its text is read. The count is fixed when the adapter is built, but the list
 * itself is read live. Normal and drop-down rows share one TextView layout until
 * resetDropDownResource switches drop-downs to the platform dialog-item layout.
 */
package com.elleren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elleren.util.ListUtil;

import java.util.Collections;
import java.util.List;

public final class ValidItemAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;
    private int selectedPosition;
    private int dropDownResource;
    private int itemResource;
    private boolean flag = false;
    private int validCount = 0;

    public ValidItemAdapter(Context context, int layoutId, List<String> dataList, int selection) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, ["A","INVALID","B"] gives a count of 2.
        this.validCount = dataList.size() - Collections.frequency(dataList, "INVALID");
        this.items = dataList;
        this.selectedPosition = selection;
        this.dropDownResource = layoutId;
        this.itemResource = layoutId;
    }

    @Override
    public final Object getItem(int position) {
        return this.getItemText(position);
    }

    public final String getItemText(int rowIndex) {
        return this.items.get(this.rawIndexOf(rowIndex));
    }

    @Override
    public final int getCount() {
        return this.validCount;
    }

    public final int findValidPosition(int position) {
        // Uses the selection given at construction together with the full list, including any
        // INVALID entries.
        return ListUtil.indexOfValue(position, this.items, this.selectedPosition);
    }

    /**
     * Given a "skipped-row" view index, returns the raw array index
     * of the N-th non-INVALID entry.
     */
    private int rawIndexOf(int targetValidRow) {
        // Example with ["A","INVALID","B"] and target 1: at raw 0, A lowers the target to 0;
        // INVALID at raw 1 is skipped; B at raw 2 matches and 2 is returned. A target beyond the
        // last valid entry returns items.size(), and the callers' get then throws
        // IndexOutOfBoundsException.
        int rawIndex = 0;
        for (String item : this.items) {
            if (!item.equals("INVALID")) {
                if (targetValidRow == 0) {
                    return rawIndex;
                }
                --targetValidRow;
            }
            ++rawIndex;
        }
        return rawIndex;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    private View createView(int rowIndex, View convertView, ViewGroup parent, int layoutId) {
        TextView textView;
        if (convertView == null) {
            textView = (TextView) this.inflater.inflate(layoutId, parent, false);
        } else {
            // A recycled view that is not a TextView is reported as an IllegalStateException.
            try {
                textView = (TextView) convertView;
            } catch (ClassCastException e) {
                throw new IllegalStateException("the convertView needs to be a TextView", e);
            }
        }
        // Text is read through rawIndexOf, so INVALID entries never appear in a row.
        textView.setText(this.items.get(this.rawIndexOf(rowIndex)));
        return textView;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        return this.createView(position, view, viewGroup, this.itemResource);
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
        return this.createView(position, view, viewGroup, this.dropDownResource);
    }

    public final void resetDropDownResource() {
        this.dropDownResource = android.R.layout.select_dialog_item;
    }
}
