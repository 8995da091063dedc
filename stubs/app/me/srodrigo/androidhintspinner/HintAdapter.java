/*
 * Stand-in for the android-hint-spinner library, which no package registry serves: an adapter whose
 * first row is a hint, followed by the data rows.
 */
package me.srodrigo.androidhintspinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class HintAdapter<T> extends BaseAdapter {
    private final Context context;
    private final String hint;
    final List<T> data;

    public HintAdapter(Context context, int hintResource, List<T> data) {
        this.context = context;
        this.hint = context.getString(hintResource);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? hint : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(String.valueOf(getItem(position)));
        view.setAlpha(position == 0 ? 0.5f : 1f);
        return view;
    }
}
