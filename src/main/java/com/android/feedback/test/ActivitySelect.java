/*
 * Test picker screen: onCreate fills a list of 100 generated items and binds it to the ListView
 * through ItemAdapter. A tap sends the chosen item's title, url and id back to the caller with
 * result code 10000, then finishes. The three result keys and the code match those given to the
 * SelectIntent in ActivityTestMain.
 */
package com.android.feedback.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.feedback.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitySelect extends Activity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public ItemAdapter adapter;
    public List<SelectItem> items = new ArrayList<SelectItem>();

    /**
     * Appends to items rather than replacing them, so a second call would double the list. Item 5,
     * for instance, gets id 5, title data_5 and a url whose query value is 5.
     */
    public final void loadItems() {
        for (int i = 0; i < 100; i++) {
            SelectItem item = new SelectItem(i, "data_" + i, "http://www.baidu.com?q=" + i);
            items.add(item);
        }
    }

    public final void initView() {
        adapter = new ItemAdapter();
        listView = findViewById(R.id.lv_data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_select);
        // setContentView must come before initView, whose findViewById needs the layout. Items are
        // loaded first so the adapter has its full count when attached.
        loadItems();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes items directly because the adapter shows items one-to-one in list
        // order.
        SelectItem item = items.get(position);
        Intent data = new Intent();
        data.putExtra("RESULT_KEY_VALUE", item.title);
        // HashMap is Serializable, which lets it travel as an Intent extra.
        HashMap<String, String> extralString = new HashMap<>();
        extralString.put("data_url", item.url);
        data.putExtra("RESULT_KEY_MAP_STRING", extralString);
        HashMap<String, Integer> extralInt = new HashMap<>();
        extralInt.put("data_id", item.id);
        data.putExtra("RESULT_KEY_MAP_INT", extralInt);
        setResult(10000, data);
        finish();
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Only a newly created TextView gets its minimum height and gravity; a recycled one
            // keeps them and just has its text replaced.
            if (convertView == null) {
                textView = new TextView(ActivitySelect.this);
                convertView = textView;

                textView.setMinHeight(100);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            SelectItem item = items.get(position);
            ((TextView) convertView).setText(item.title);
            return convertView;
        }
    }

    public class SelectItem {
        public int id;
        public String title;
        public String url;

        public SelectItem(int id, String title, String url) {
            this.id = id;
            this.title = title;
            this.url = url;
        }
    }
}
