/*
 * Shows a list of games as selectable rows and remembers a single chosen row. The adapter inflates
 * each row, and the view holder looks up its icon, name and selection mark views. On binding, each
 * row's click listener updates the shared selectedPosition and refreshes the whole list, so only
 * one mark shows as selected. Callers then read the choice through getSelectedGame.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.io.File;
import java.util.List;

public class SelectGameAdapter extends RecyclerView.Adapter<SelectGameAdapter.GameViewHolder> {

    public Context context;

    public List<GameInfo> games;

    /**
     * Index into games of the chosen row; -1 means nothing is chosen yet.
     */
    public int selectedPosition = -1;

    public SelectGameAdapter(List<GameInfo> games, Context context) {
        this.games = games;
        this.context = context;
    }

    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_select_game, parent, false);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        // A null entry returns before any view of the holder is touched.
        GameInfo gameInfo = games.get(position);
        if (gameInfo == null) return;
        holder.name.setText(gameInfo.name);
        String iconPath = gameInfo.icon;
        // A local icon file wins only when its path is non-empty and the file exists on disk;
        // otherwise the icon value from the data is loaded instead.
        if (!TextUtils.isEmpty(gameInfo.icon_native) && new File(gameInfo.icon_native).exists()) {
            iconPath = gameInfo.icon_native;
        }
        // The placeholder shows while loading and the error image replaces a failed load, so a row
        // never stays without an icon.
        Glide.with(context).load(iconPath).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(holder.icon);
        holder.selectMark.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen does nothing, so a choice cannot be
                // cleared by tapping it again.
                if (selectedPosition == position) return;
                selectedPosition = position;
                // Rebinding every row is what clears the old mark: if row 0 was chosen and row 2
                // is tapped, row 0 rebinds with setSelected(false) and row 2 with true.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of throwing.
        return games != null ? games.size() : 0;
    }

    public GameInfo getSelectedGame() {
        // Returns null when nothing is chosen, when the list is null, or when the list has shrunk
        // below the stored index.
        if (selectedPosition != -1 && games != null && games.size() > selectedPosition) {
            return games.get(selectedPosition);
        }
        return null;
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public ImageView selectMark;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            selectMark = itemView.findViewById(R.id.iv_select);
        }
    }

}
