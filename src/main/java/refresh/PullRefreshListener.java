package refresh;

import com.github.jdsjlzx.interfaces.OnRefreshListener;

/** LRecyclerView's refresh listener under the name of its pull gesture. */
public interface PullRefreshListener extends OnRefreshListener {
    void onPullRefresh();

    @Override
    default void onRefresh() {
        onPullRefresh();
    }
}
