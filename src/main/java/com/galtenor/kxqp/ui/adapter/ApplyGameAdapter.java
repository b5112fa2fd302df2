/*
 * Shows a list of games as rows with a name, an icon and a checkbox, and lets the user tick any
 * number of them by tapping a row. Selection is kept as a set of package names, not positions, so
 * each bind reads the checkbox from that set and a tap toggles membership and redraws the list.
 * getSelectedApplyGames walks the games in list order and builds an ApplyGame from the package
 * name and name of each selected one.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.ApplyGame;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApplyGameAdapter extends RecyclerView.Adapter<ApplyGameAdapter.ApplyGameViewHolder> {

    public List<GameInfo> games;
    public Context context;

    /**
     * Keyed by package name, so entries that share a package are ticked together and a selection
     * survives a reorder of the list.
     */
    public HashSet<String> selectedPackages = new HashSet<>();  // 用于存储被选中的数据项

    public ApplyGameAdapter(List<GameInfo> games, Context context) {
        this.games = games;
        this.context = context;
        this.selectedPackages.clear();
    }

    @Override
    public ApplyGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_apply_item, parent, false);
        return new ApplyGameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplyGameViewHolder holder, int position) {
        GameInfo game = games.get(position);
        holder.name.setText(game.name);

        // The locally stored icon path is used when it is non-empty and the file exists; otherwise
        // the remote icon loads, with the app icon shown while loading and on error.
        Glide.with(context).load(!TextUtils.isEmpty(game.icon_native) && new File(game.icon_native).exists()
                        ? game.icon_native : game.icon)
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(holder.icon);

        // Bind checkbox state based on selection
        holder.checkBox.setChecked(selectedPackages.contains(game.packageName));

        // Set click listener for the whole item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle selection state
                if (selectedPackages.contains(game.packageName)) {
                    selectedPackages.remove(game.packageName);
                } else {
                    selectedPackages.add(game.packageName);
                }
                // Redraws every row so each checkbox re-reads the set; the listener is rebuilt on
                // every bind and captures that row's game.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (games != null) ? games.size() : 0;
    }

    public List<ApplyGame> getSelectedApplyGames() {
        List<ApplyGame> selectedGames = new ArrayList<>();
        // Gives an empty list when there are no games; a selected package that is no longer in
        // games is left out.
        if(games != null && games.size() > 0) {
            for (GameInfo gameInfo : games) {
                if(selectedPackages.contains(gameInfo.packageName)) {
                    ApplyGame applyGame = new ApplyGame(gameInfo.packageName, gameInfo.name);
                    selectedGames.add(applyGame);
                }
            }
        }
        return selectedGames;
    }


    public static class ApplyGameViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;

        public ApplyGameViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(com.qq.e.R.id.icon);
            this.name = itemView.findViewById(R.id.game_name);
            this.checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
