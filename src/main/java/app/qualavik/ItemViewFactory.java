package app.qualavik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ui.recycler.ItemViewHolder;

/** item view 对应的逻辑类的接口,用于生成和绑定View */
public interface ItemViewFactory<T>
{

    /**
     * 生成View
     *
     * @param context     上下文
     * @param parent      ViewGroup
     * @param itemViewTag viewType
     * @return View
     */
    View createView(Context context, ViewGroup parent, String itemViewTag);

    /**
     * 绑定ViewHolder
     *
     * @param holder ItemViewHolder
     * @param t      数据
     */
    void bind(ItemViewHolder holder, T t);
}
