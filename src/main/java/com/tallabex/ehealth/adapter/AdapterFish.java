package com.tallabex.ehealth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tallabex.ehealth.R;
import com.tallabex.ehealth.model.DataFish;

import java.util.List;

// The reports list: each row shows a report's description and picture
public class AdapterFish extends RecyclerView.Adapter<AdapterFish.MyHolder> {
    private final Context context;
    private final List<DataFish> data;

    public AdapterFish(Context context, List<DataFish> data, String token) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.row_report, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        DataFish current = data.get(position);
        holder.desc.setText(current.description);
        Picasso.with(context).load(current.picture).error(R.drawable.dummy)
                .placeholder(R.drawable.progress_animation).into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        final TextView desc;
        final ImageView picture;

        MyHolder(View itemView) {
            super(itemView);
            desc = (TextView) itemView.findViewById(R.id.tvReportDesc);
            picture = (ImageView) itemView.findViewById(R.id.ivReport);
        }
    }
}
