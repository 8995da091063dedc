package com.tallabex.ehealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallabex.ehealth.R;
import com.tallabex.ehealth.model.Historymodel;

import java.util.ArrayList;

public class Historyadapter extends ArrayAdapter<Historymodel> {
    private final int resource;

    public Historyadapter(Context context, int resource, ArrayList<Historymodel> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Historymodel item = getItem(position);
        ((TextView) view.findViewById(R.id.hisDate)).setText(item.getName());
        ((TextView) view.findViewById(R.id.hisDoctor)).setText(item.getUrl());
        ((TextView) view.findViewById(R.id.hisTreatment)).setText(item.getId());
        ((TextView) view.findViewById(R.id.hisRecord)).setText(item.getRecord());
        return view;
    }
}
