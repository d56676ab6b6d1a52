package com.fenvorix.spk.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.AppMarketInfo;

import java.util.List;

public class MarketChooseAdapter extends RecyclerView.Adapter<MarketChooseAdapter.MarketViewHolder> {

    public List<AppMarketInfo> markets;

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_choose, parent, false);
        return new MarketViewHolder(view);
    }

    /**
     * Looks up the logo and name views once per inflated row, so binding does not search the
     * layout again.
     */
    public class MarketViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public MarketViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.item_board_choose_img);
            nameView = itemView.findViewById(R.id.id_item_paper_tv_title);
        }
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.logoView.setImageDrawable(markets.get(position).getDlogo());
        holder.nameView.setText(markets.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opens this app's page in the chosen market
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + v.getContext().getPackageName()));
                // setPackage limits the Intent to the chosen store app; if that app has no
                // activity for the link, startActivity throws ActivityNotFoundException.
                intent.setPackage(markets.get(position).getPackageName());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return markets.size();
    }
}
