/*
 * Lets the user pick one game from a list and returns it to the caller. The list is loaded on an
 * I/O thread with a query in mode 5 and bound to the RecyclerView on the main thread. Confirm
 * reads the adapter's selected game and returns its name and package name with result code 10000.
 * The static get and set helpers let the anonymous runnables and listeners reach the fields.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push.StoragePermissionActivity;
import app.repository.GameListQuery;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.adapter.SelectGameAdapter;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySelectGame extends StoragePermissionActivity {

    public ImageView backButton;
    public TextView confirmButton;
    public RecyclerView gameList;

    public SelectGameAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);
        initViews();
        loadGames();
    }

    public final void loadGames() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GameListQuery query = new GameListQuery().setMode(5);
                ArrayList<GameInfo> games = query.loadGames(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the list empty. The adapter check keeps a finished
                        // load from replacing an adapter already set, so confirm always reads from
                        // the list on screen.
                        if (games != null && getAdapter(ActivitySelectGame.this) == null) {
                            setAdapter(ActivitySelectGame.this, new SelectGameAdapter(games, ActivitySelectGame.this));
                            getGameList(ActivitySelectGame.this).setLayoutManager(new LinearLayoutManager(ActivitySelectGame.this,
                                    LinearLayoutManager.VERTICAL, false));
                            getGameList(ActivitySelectGame.this).setAdapter(getAdapter(ActivitySelectGame.this));
                        }
                    }
                });
            }
        });
    }


    public final void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on confirm before loading finishes does nothing, and with no game selected
                // the page also stays open.
                if (getAdapter(ActivitySelectGame.this) == null) {
                    return;
                }
                GameInfo selectedGame = getAdapter(ActivitySelectGame.this).getSelectedGame();
                if (selectedGame != null) {
                    Intent intent = new Intent();
                    // The caller gets the display name under RESULT_KEY_VALUE and a map with
                    // game_pkg under RESULT_KEY_MAP_STRING; the HashMap goes into the intent as a
                    // Serializable extra.
                    intent.putExtra("RESULT_KEY_VALUE", selectedGame.name);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("game_pkg", selectedGame.packageName);
                    intent.putExtra("RESULT_KEY_MAP_STRING", map);
                    // The caller must check for 10000; leaving with the back button keeps the
                    // default canceled result.
                    setResult(10000, intent);
                    finish();
                }
            }
        });

        gameList = findViewById(R.id.rv_game);
    }

    /**
     * Static accessors used by the inner classes in loadGames and initViews.
     */
    public static SelectGameAdapter getAdapter(ActivitySelectGame activity) {
        return activity.adapter;
    }

    public static SelectGameAdapter setAdapter(ActivitySelectGame activity, SelectGameAdapter adapter) {
        activity.adapter = adapter;
        return adapter;
    }

    public static RecyclerView getGameList(ActivitySelectGame activity) {
        return activity.gameList;
    }
}
