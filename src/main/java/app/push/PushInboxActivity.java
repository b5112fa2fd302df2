/*
 * Runs a push message inbox inside a host FragmentActivity without being an Activity itself. setup
 * stores the activity and builds InformationTabs for the subclass's getTypes, with this object as
 * its tab and message listener. It then inflates and installs the layout and calls loadItems.
 * loadItems reads the non-deleted items from SPushDBHelper on a background thread and posts them
 * back through the Handler to the presenter. The load starts with showLoadingState and ends with
 * onItemsLoaded from the subclass. Item clicks go to the optional itemListener.
 */
package app.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.qualavik.ContextVersionProvider;
import app.qualavik.InformationTabs;
import app.qualavik.ItemViewFactory;
import app.qualavik.PushItemClickListener;
import app.qualavik.PushItemListener;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.tool.show_custom.R;

import push.filter.UrlFilter;

import java.util.List;

public abstract class PushInboxActivity implements PushItemListener, PushItemClickListener {
    public FragmentActivity activity;
    public InformationTabs presenter;
    public SPushDBHelper dbHelper;
    public UrlFilter dataSink;
    public View contentView;
    /**
     * Handler() binds to the Looper of the constructing thread, so the object must be built on the
     * main thread for the posted UI work to run there.
     */
    public Handler handler = new Handler();
    public PushItemClickListener itemListener;

    @Override
    public void onPushItemClicked(PushItem pushItem) {
        if (itemListener != null) {
            itemListener.onPushItemClicked(pushItem);
        }
    }

    public void finishActivity() {
        activity.finish();
    }

    public void loadItems() {
        // setup assigns presenter before its first loadItems, so calls made before setup return
        // here.
        if (presenter == null) {
            return;
        }
        showLoadingState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread. The result is posted back so that
                // dispatchPushItems and onItemsLoaded run on the handler's thread.
                List<PushItem> items = SPushDBHelper.getInstance(activity).queryNotDeletedItems();
                handler.post(new Runnable() {
                    @Override public void run() {
                        getPresenter(PushInboxActivity.this).dispatchPushItems(items);
                        onItemsLoaded();
                    }
                });
            }
        }).start();
    }

    public void openFromIntent() {
        Intent intentRecv = activity.getIntent();
        // Only an intent marked "pushJar" in "from" and without foreground set opens
        // getTargetActivity before finishing. Every other case just finishes.
        if (intentRecv != null && "pushJar".equals(intentRecv.getStringExtra("from"))
                && !intentRecv.getBooleanExtra("foreground", false)) {
            Intent intent = new Intent(activity, getTargetActivity());
            activity.startActivity(intent);
            finishActivity();
        } else {
            finishActivity();
        }
    }

    public abstract void showLoadingState();
    public abstract void onItemsLoaded();
    public abstract List<String> getTypes();
    public abstract Class<? extends Activity> getTargetActivity();

    public void setup(FragmentActivity activity, ItemViewFactory<PushItem> itemViewCreator, ContextVersionProvider versionProvider) {
        this.activity = activity;
        this.dbHelper = SPushDBHelper.getInstance(activity);
        presenter = new InformationTabs(this.activity, getTypes());
        presenter.setTabListener(this);
        presenter.setMessageListener(this);
        presenter.setPushItemCallback(itemViewCreator);
        presenter.setDataProvider(versionProvider);
        // Inflated without a parent, then bound to the presenter before becoming the activity's
        // content.
        contentView = LayoutInflater.from(activity).inflate(R.layout.message_jar_activity_information_center, null);
        presenter.bindViews(contentView);
        activity.setContentView(contentView);
        if (presenter != null) {
            loadItems();
        }
    }

    public void onNewIntent(Intent intent) {
        // A new intent reloads the whole list from the database.
        loadItems();
    }

    public void setAdapter(UrlFilter urlFilter) {
        this.dataSink = urlFilter;
    }

    public void setItemListener(PushItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Static accessor used by the Runnable that loadItems posts.
     */
    public static InformationTabs getPresenter(PushInboxActivity pushInboxActv) {
        return pushInboxActv.presenter;
    }
}
