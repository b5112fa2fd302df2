/*
 * Base fragment that inflates the subclass's layout and then runs its setup hooks in a fixed
 * order. onAttach caches the host activity, the same object as a Context, and the application
 * context. These stay null until attachment. onCreateView calls onBeforeInflate, then inflates
 * getLayoutId into rootView. onViewCreated then calls initViews before initData.
 */
package ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    public Context context;

    public FragmentActivity activity;

    public View rootView;

    public Context appContext;

    public void onBeforeInflate() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // getActivity is read after super.onAttach, so activity, context and appContext all point
        // to the attaching host.
        this.activity = getActivity();
        this.context = this.activity;
        this.appContext = this.activity.getApplicationContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onBeforeInflate();
        // attachToRoot is false: the fragment framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before initData, and both run after rootView is set, so each can look up
        // views in it.
        initViews();
        initData();
    }

    public abstract void initViews();

    public abstract void initData();
}
