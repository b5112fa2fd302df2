/*
 * Runs a search screen where the user types a keyword, SearchPresenter runs the search and
 * showResult displays its answer, while recent keywords are kept as one delimited string in the
 * "search" preferences. Every click goes through a single filtering listener that switches on an
 * event name stored as a view tag. That one path serves the back button, the report link, the
 * search button, history rows and the clear button. Typing reopens the history panel, and a search
 * hides it and shows a progress bar until showResult arrives. The current result adapter is
 * registered with App.downReceiver from view creation until onDestroy.
 */
package com.galtenor.kxqp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mibelor.gspace.databinding.SearchFragmentBinding;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.adapter.ListBaseAdapter;
import com.galtenor.kxqp.ui.adapter.SearchDataAdapter;
import com.galtenor.kxqp.ui.adapter.SuperViewHolder;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.ApplyUseGameDialog;
import com.galtenor.kxqp.ui.interfaces.OnClickFilterListener;
import com.galtenor.kxqp.ui.presenter.SearchPresenter;
import com.galtenor.kxqp.util.resource.ViewUtil;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.open.netacc.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SearchFragment extends Fragment implements SearchPresenter.SearchView{

    /**
     * Event names are stored as click tags through ViewUtil.setOnclick, and onFilterClick switches
     * on them, so each tag string must match a case label exactly.
     */
    private static final String EVENT_REPORT = "event_report";
    public static final String EVENT_BACK = "back";
    private static final String EVENT_SEARCH = "search";
    private static final String EVENT_REMOVE_HISTORY = "remove_histoy";

    Context mContext;
    private SearchFragmentBinding binding;
    private HistoryAdapter historyAdapter;
    private SearchDataAdapter searchDataAdapter;
    private SearchPresenter searchPresenter;
    private String keyWord;
    private static final String TAG = "SearchFragment";

    /**
     * Joins history entries into one preference string; the input filter rejects '@', so typed
     * keywords can never contain this separator.
     */
    public static final String SPLIT_CHARATER = "@1@a";
    public static final String KEY_HISTOY = "histoy";
    public static final String SP_SEARCH = "search";
    private static final int SEARCH_MAX_LENGTH = 30;

    /**
     * Shared click handler for every tagged view; ViewUtil decides when it fires, and this method
     * only dispatches on the event name.
     */
    public OnClickFilterListener onClickFilterListener = new OnClickFilterListener() {
        @Override
        protected void onFilterClick(View view) {
            // A tag with no matching case falls through the switch and does nothing.
            String state = (String) view.getTag(ViewUtil.getKeyOnClick());
            switch (state){
                case EVENT_REPORT:
                    new ApplyUseGameDialog().show(getFragmentManager(),"");
                    break;
                case EVENT_BACK:
                    ((BaseActivity) getActivity()).hideInputkeyBoard(binding.edSearchKey);
                    getActivity().onBackPressed();
                    break;
                case EVENT_SEARCH:
                    // History rows carry their keyword as data and the search button carries none,
                    // so null means use the text box; tapping the row "chess" while the box holds
                    // "car" searches "chess".
                    Object data = view.getTag(ViewUtil.getDataOnClick());
                    String s = binding.edSearchKey.getText().toString();
                    keyWord = String.valueOf(data == null ? s:data);
                    if(TextUtils.isEmpty(keyWord)){
                        Toast.makeText(mContext,R.string.waiting_input,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!TextUtils.equals(keyWord,s)){
                        // setText fires beforeTextChanged, and this flag stops that callback
                        // from reopening the history panel. That change resets the flag to
                        // true.
                        needHistory = false;
                        binding.edSearchKey.setText(keyWord);
                        binding.edSearchKey.setSelection(keyWord.length());
                    }
                    // Clears the other panels and shows the progress bar; showResult later hides
                    // the bar and picks the results or the no-content panel.
                    binding.llSearchHistory.setVisibility(View.GONE);
                    binding.llSearchResult.setVisibility(View.GONE);
                    binding.llNoContent.setVisibility(View.GONE);
                    binding.progressBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    searchPresenter.doSearch(keyWord,"us");

                    // The new keyword is added first and the insertion-ordered set ignores later
                    // duplicates, so searching "a" with history [b, a, c] stores [a, b, c], moving
                    // a repeat to the front.
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    set.add(keyWord);
                    set.addAll(getHistory());
                    writeHistory(set);
                    break;
                case EVENT_REMOVE_HISTORY:
                    Object key = view.getTag(ViewUtil.getDataOnClick());
                    // The clear button is registered without data, so a null key drops the whole
                    // history, while a row's remove icon passes its keyword to drop only that
                    // entry.
                    if(key == null){
                        SpUtils.getInstance(mContext, SP_SEARCH).remove(KEY_HISTOY);
                    }else{
                        HashSet<String> hashSet = getHistory();
                        if(hashSet.contains(key)){
                            hashSet.remove(key);
                            writeHistory((Set<String>) hashSet);
                        }
                    }
                    // Rebinds the list, and refreshHistory hides the panel once no entries remain.
                    refreshHistory();
                    break;
            }
        }
    };
    /**
     * Gates the history panel in beforeTextChanged; the search case sets it to false before a
     * programmatic setText.
     */
    boolean needHistory = true;

    @NonNull
    private HashSet<String> getHistory() {
        String string = SpUtils.getInstance(mContext, SP_SEARCH).getString(KEY_HISTOY,"");
        String[] strings = string.split(SPLIT_CHARATER);
        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        if(strings!=null){
            for (String s:strings) {
                if(!TextUtils.isEmpty(s)){
                    hashSet.add(s);
                }
            }
        }
        return hashSet;
    }

    /**
     * Walks the set in order, skips empty keys and joins the rest with the separator. The counter
     * starts at 10 and the loop breaks only after it drops below zero, so at most 11 entries are
     * written and the oldest beyond that are lost.
     */
    private void writeHistory(Set<String> set) {
        StringBuffer stringBuffer = new StringBuffer();
        int size = 10;
        for (String key:set) {
            if(!TextUtils.isEmpty(key)){
                size--;
                if(stringBuffer.length()>0){
                    stringBuffer.append(SPLIT_CHARATER);
                }
                stringBuffer.append(key);
                if(size < 0){
                    break;
                }
            }
        }
        SpUtils.getInstance(mContext, SP_SEARCH).putString(KEY_HISTOY,stringBuffer.toString());
    }

    /**
     * Builds the presenter with this fragment as its SearchView, so results come back through
     * showResult.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        mContext = getContext();
        super.onAttach(context);
        searchPresenter = new SearchPresenter(mContext,this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding =  DataBindingUtil.inflate(inflater, R.layout.search_fragment,container,false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens in this order because initSearchEdit receives tvSearch, which the
        // keyboard's search action clicks, and initHistory must create historyAdapter before any
        // text change calls refreshHistory.
        ViewUtil.setOnclick(view.findViewById(R.id.iv_back), onClickFilterListener,EVENT_BACK);
        ViewUtil.setOnclick(binding.tvReportSearchLoss, onClickFilterListener,EVENT_REPORT);
        ViewUtil.setOnclick(view.findViewById(R.id.tv_clear_hostory), onClickFilterListener,EVENT_REMOVE_HISTORY);
        initHistory(view);
        initSearchResult(view);
        initSearchEdit(binding.tvSearch);
        ViewUtil.setOnclick(binding.tvSearch, onClickFilterListener,EVENT_SEARCH);
    }

    /**
     * Focuses the box, limits what can be typed, routes the keyboard's search action to the search
     * button and opens the soft keyboard.
     */
    private void initSearchEdit(View tv_search) {
        binding.edSearchKey.requestFocus();
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 判断输入的内容是否符合你想要的输入模式
                for (int i = 0; i < source.length(); i++) {
                    char c = source.charAt(i);
                    // 这里是一些常见符号的一个列表。根据你想要允许的特殊符号的不同，你可以随意调整。
                    if (!Character.isLetterOrDigit(c) && c != ' ' && c != '-' && c != '_' && c != '&') {
                        return "";
                    }
                }
                // 返回 null 表示用户输入的内容没有问题，允许输入。
                return null;
            }
        };


        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(SEARCH_MAX_LENGTH);
        // The length filter runs first, so pasting 40 allowed characters into an empty box keeps
        // only the first 30 before the character check.
        binding.edSearchKey.setFilters(new InputFilter[] { lengthFilter,filter});
        binding.edSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action reuses the button click, so typed and tapped searches follow
                // the same EVENT_SEARCH path; other actions return false and keep their default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    tv_search.performClick();
                    return true;
                }
                return false;
            }
        });
        binding.edSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any user edit, even deleting a character, shows history and hides results;
                // refreshHistory may hide the history again when nothing is stored.
                if (needHistory) {
                    binding.llSearchHistory.setVisibility(View.VISIBLE);
                    refreshHistory();
                    binding.llSearchResult.setVisibility(View.GONE);
                }
                needHistory = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Asks for the keyboard right after focus so the user can type immediately.
        InputMethodManager imm = (InputMethodManager) binding.edSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.edSearchKey, 0);
    }

    /**
     * Lists history keywords vertically with dividers and fills the list from preferences at once.
     */
    private void initHistory(@NonNull View view) {
        LRecyclerView recyclerView = view.findViewById(R.id.search_history);
        final DividerDecoration divider = new DividerDecoration.Builder(mContext)
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.split)
                .build();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(divider);
        historyAdapter = new HistoryAdapter(mContext);
        recyclerView.setAdapter(new LRecyclerViewAdapter(historyAdapter));
        // Pull-to-refresh is off because the list is reloaded from preferences rather than
        // fetched.
        recyclerView.setPullRefreshEnabled(false);
        refreshHistory();
    }

    private void initSearchResult(@NonNull View view) {
        LRecyclerView recyclerView = view.findViewById(R.id.search_result);
        // Results show in four columns with vertical scrolling disabled on the grid itself, so the
        // enclosing layout does the scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,4){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        if (searchDataAdapter != null) {
            App.downReceiver.remove(searchDataAdapter);
        }
        searchDataAdapter = new SearchDataAdapter(mContext,getActivity(),getFragmentManager());
        recyclerView.setAdapter(new LRecyclerViewAdapter(searchDataAdapter));
        recyclerView.setPullRefreshEnabled(false);
        // The adapter is registered here; any earlier one is removed above, the last in onDestroy.
        App.downReceiver.add(searchDataAdapter);
    }

    /**
     * Only hides the panel when history is empty and never shows it; the callers make it visible.
     */
    public void refreshHistory() {
        Set<String> set = getHistory();
        historyAdapter.setDataList(set);
        if(set.isEmpty()){
            binding.llSearchHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void showResult(ArrayList<GameInfo> result) {
        binding.progressBar.setVisibility(View.GONE);
        if(result.isEmpty()){
            binding.llNoContent.setVisibility(View.VISIBLE);
            binding.llSearchResult.setVisibility(View.GONE);
            binding.llSearchHistory.setVisibility(View.GONE);
            // Uses the field set by the last search, so the message names the keyword that
            // produced the empty result.
            binding.tvSearchEmpty.setText(String.format("暂无“%s”搜索结果",keyWord));
        }else{
            binding.llSearchHistory.setVisibility(View.GONE);
            binding.llNoContent.setVisibility(View.GONE);
            binding.llSearchResult.setVisibility(View.VISIBLE);
            searchDataAdapter.setDataList(result);
        }
    }

    /**
     * Binds stored keywords into rows whose text searches that keyword and whose icon removes it,
     * both through the shared click listener.
     */
    public class HistoryAdapter extends ListBaseAdapter<String>{

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            // This local keyWord shadows the fragment's field and holds only this row's entry.
            String keyWord = mDataList.get(position);
            TextView tvKey = holder.getView(R.id.tv_key);
            tvKey.setText(keyWord);
            View ivRemove = holder.getView(R.id.iv_remove);
            ViewUtil.setOnclick(tvKey,onClickFilterListener,EVENT_SEARCH,keyWord);
            ViewUtil.setOnclick(ivRemove,onClickFilterListener,EVENT_REMOVE_HISTORY,keyWord);
        }

        @Override
        public int getLayoutId() {
            return R.layout.search_history_item;
        }
    }
    /**
     * Reported through running() so the presenter can tell whether the fragment has been
     * destroyed.
     */
    boolean running = true;
    @Override
    public void onDestroy() {
        running = false;
        App.downReceiver.remove(searchDataAdapter);
        super.onDestroy();
    }

    @Override
    public boolean running() {
        return running;
    }

    @Override
    public String keyWord() {
        return keyWord;
    }
}
