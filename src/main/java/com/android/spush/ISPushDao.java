package com.android.spush;

import java.util.List;

/**
 * The push item store (SPushDBHelper).
 */
public interface ISPushDao {

    String tableNameRouter(String category);

    List<PushItem> queryNotDeletedItems(String category);

    List<PushItem> queryNotDeletedItems();

    List<PushItem> queryLatestItems(String category, int latestItemsCount, int fromType);

    void writeItemToDb(PushItem pushItem);

    void setItemShown(String category, long itemIndex);

    void setItemDeleted(String category, long itemIndex);

    void setItemRead(String category, long itemIndex);

    void close();
}
