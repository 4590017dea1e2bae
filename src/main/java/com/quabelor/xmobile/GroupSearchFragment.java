/*
 * Shows a list of groups that holds either the starred groups from shared preferences or paged
 * server search results for the text typed in the search box. Text changes go through the
 * GroupSearchWatcher, which posts message 0 to GroupSearchHandler after a 300 ms delay, and the
 * handler calls the adapter's filterGroups. The adapter's page callback adds the results and
 * pauses the ScrollAndLoadListener once the whole total has loaded, while the error consumer ends
 * loading and reports the failure. Filter start and stop events come back through the handler as
 * messages 1 and 2 to show or hide the spinner. The adapter field is built only when null, so a
 * recreated view reuses it and rebuilds the header, observer and watchers around it.
 */
package com.quabelor.xmobile;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.quabelor.xmobile.adapter.GroupRestAdapter;
import com.quabelor.xmobile.adapter.WatchableFilter$FilterWatcher;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.StarredGroup;
import com.quabelor.xmobile.model.groups.XMGroup;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.ResumeAwareRetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.support.ScrollAndLoadListener;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.List;

import retrofit2.HttpException;

public class GroupSearchFragment extends ListFragment implements WatchableFilter$FilterWatcher {
    /* package */ GroupRestAdapter adapter;
    /* package */ View headerView;
    /**
     * Last page of results received; null while starred groups are shown or after the text
     * changes, and its total is compared with the adapter count to decide whether more pages
     * remain.
     */
    XMPage<XMGroup> page;
    /* package */ XSharedPreferencesManager preferences;
    /* package */ ScrollAndLoadListener scrollListener;
    /**
     * Message 0 runs a search with obj as the text and arg1/arg2 as id and page, while messages 1
     * and 2 forward filter start and stop.
     */
    final Handler handler = new GroupSearchHandler(this);
    private TextView emptyView;
    private EditText searchInput;
    private GroupSearchWatcher searchWatcher;
    private String excludeUserId;
    private GroupClickedListener clickListener;
    /**
     * Set when there are no starred groups, so onViewCreated does not copy the two-space
     * placeholder query into the search box.
     */
    boolean starredListEmpty = false;
    private TextView headerName;
    private DataSetObserver adapterObserver;

    /**
     * Current query, saved in the instance state; showStarredGroups sets it to two spaces, which
     * passes the two-character check in applySearchText so paging is enabled.
     */
    String searchText = "";

    /* package */ void applySearchText(String searchText) {
        if (searchText.length() >= 2) {
            if (scrollListener == null) {
                // loadMore reads the searchText field when it runs, not the argument of this
                // method, so a later page always uses the latest typed text.
                scrollListener = new ScrollAndLoadListener(25, getActivity(), R.id.scroll_and_load_loader) {

                    @Override
                    public void loadMore(int id, int page) {
                        // Disposing the running request and removing any queued message 0 means
                        // that, of several quick requests, only the last one fires, 300 ms after
                        // it was posted.
                        adapter.dispose();
                        handler.removeMessages(0);
                        Message msg = Message.obtain(handler, 0,
                                id, page, GroupSearchFragment.this.searchText);
                        handler.sendMessageDelayed(msg, 300L);
                    }
                };
            } else {
                scrollListener.reset();
                if (page != null) {
                    // Pauses paging when everything is already listed, e.g. total 40 with 40 rows
                    // loaded gives paused; a null page leaves the reset state alone.
                    scrollListener.setPaused(page.getTotal() == adapter.getCount());
                }
            }
            getListView().setOnScrollListener(scrollListener);
        } else {
            getListView().setOnScrollListener(null);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Shows the spinner only over an empty list; when rows are already shown it hides it, and the
     * empty text is cleared so no stale message appears while loading.
     */
    @Override
    public void onFilterStarted() {
        // Messages can arrive after the fragment has left its activity, so the spinner calls are
        // skipped then.
        if (getActivity() == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            SpinnerUtil.showSpinner(getActivity());
        } else {
            SpinnerUtil.hideSpinner(getActivity());
        }
        emptyView.setText("");
    }

    /**
     * Holds the fragment through a weak reference so delayed messages do not keep it alive; once
     * it has been collected, messages are dropped.
     */
    private static class GroupSearchHandler extends Handler {

        private final WeakReference<GroupSearchFragment> fragmentRef;

        GroupSearchHandler(GroupSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupSearchFragment searchFragment = fragmentRef.get();
            if (searchFragment == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    String searchText = (String) msg.obj;
                    // Messages posted from onTextChanged use Message.obtain without arguments, so
                    // arg1 and arg2 are 0 there; loadMore supplies the real id and page.
                    searchFragment.adapter.filterGroups(searchText, msg.arg1,
                            msg.arg2);
                    break;
                case 1:
                    searchFragment.onFilterStarted();
                    break;
                case 2:
                    searchFragment.onFilterStopped();
                    break;
            }
        }

    }

    /**
     * With starred groups, adds the header and fills the adapter with XMGroups that carry only
     * name and id, in a selectable list. With none, it removes the header and sets the two-space
     * query with a scroll listener, so the list loads server results instead.
     */
    void showStarredGroups() {
        List<StarredGroup> starred = preferences.getStarredGroups();
        adapter.clear();
        if (starred.size() > 0) {
            getListView().addHeaderView(headerView);
            headerName.setVisibility(View.VISIBLE);
            adapter.setSelectable(true);

            for (StarredGroup sg : starred) {
                XMGroup starredGroup = new XMGroup();
                starredGroup.setTargetName(sg.getGroupName());
                starredGroup.setId(sg.getGroupId());
                adapter.add(starredGroup);
            }
            // No server page is in effect while starred groups are listed.
            page = null;
        } else {
            adapter.setSelectable(false);

            getListView().removeHeaderView(headerView);
            starredListEmpty = true;
            adapter.setSelectable(false);
            adapter.clear();

            // Two spaces meet the two-character threshold used by applySearchText and loadMore.
            searchText = "  ";

            if (scrollListener == null) {
                scrollListener = new ScrollAndLoadListener(25, getActivity(), R.id.scroll_and_load_loader) {

                    @Override
                    public void loadMore(int id, int page) {
                        adapter.dispose();
                        handler.removeMessages(0);
                        Message msg = Message.obtain(handler, 0,
                                id, page, searchText);
                        handler.sendMessageDelayed(msg, 300L);
                    }
                };
            } else {
                scrollListener.reset();
            }
            getListView().setOnScrollListener(scrollListener);
        }
    }

    /**
     * Implemented by the hosting activity to receive the group the user clicked.
     */
    public interface GroupClickedListener {
        public void onGroupClicked(XMGroup group);
    }

    @Override
    public void onFilterStopped() {
        if (getActivity() == null) {
            return;
        }
        SpinnerUtil.hideSpinner(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard before handing the click on.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Header rows report a negative id in a ListView with headers, so they are ignored; for
        // other rows the id is used as the adapter index.
        if (id >= 0) {
            clickListener.onGroupClicked(adapter.getItem((int) id));
        }
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        if (a instanceof GroupClickedListener) {
            clickListener = (GroupClickedListener) a;
        } else {
            throw new ClassCastException(a.toString()
                    + " must implement GroupClickedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuabeLorApplication app = (QuabeLorApplication) getActivity()
                .getApplication();
        preferences = app.getSharedPreferencesManager();
        app.ensureInitialized();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.group_search_fragment,
                container, false);

        // Restores the query and excluded user id saved by onSaveInstanceState, using the same
        // keys.
        if (savedInstanceState != null) {
            searchText = savedInstanceState
                    .getString("com.quabelor.xmobile.GroupSearchFragment.SearchText");
            excludeUserId = savedInstanceState
                    .getString("com.quabelor.xmobile.GroupSearchFragment.ExcludeUserId");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed list and unregisters the observer, which holds
        // views of the old layout; onViewCreated registers a new one.
        setListAdapter(null);
        if (adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, text changes do not trigger searches, and any running request is disposed;
        // onResume attaches the watcher again.
        searchInput.removeTextChangedListener(searchWatcher);
        adapter.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        searchInput.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(
                "com.quabelor.xmobile.GroupSearchFragment.SearchText",
                searchText);
        bundle.putString(
                "com.quabelor.xmobile.GroupSearchFragment.ExcludeUserId",
                excludeUserId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is inflated without a parent on every view creation because it belongs to the
        // new ListView.
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.contact_search_header, null);
        headerName = (TextView) headerView
                .findViewById(R.id.header_name);
        headerName.setText(getString(R.string.starred_groups));

        emptyView = view.findViewById(android.R.id.empty);
        getListView().setOnScrollListener(null);

        if (adapter == null) {

            // Results arriving while the fragment is not resumed are dropped without touching the
            // list.
            adapter = new GroupRestAdapter(getActivity(), page -> {
                if (!isResumed()) {
                    return;
                }

                adapter.handlePage(page);
                GroupSearchFragment.this.page = page;

                // When the rows loaded equal the server total, paging stops so no further page is
                // requested.
                if (page.getTotal() == adapter.getCount()) {
                    scrollListener.setPaused(true);
                }
                adapter.notifyWatchersStopped();
                SpinnerUtil.hideSpinner(getActivity());
            }, new ResumeAwareRetrofitErrorConsumer(401, 403, 408, 400) {

                @Override
                protected void onTimeout(HttpException exception) {
                    scrollListener.finishLoading();
                    MiscUtil.showMessage(getActivity(),
                            R.string.timeout_error);
                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());

                }

                @Override
                protected void onUnauthorized(HttpException exception) {
                    SpinnerUtil.hideSpinner(getActivity());
                    scrollListener.finishLoading();
                    // Shows the logged-out dialog for the current account instead of a message.
                    LoggedOutDialog dialog = new LoggedOutDialog();
                    dialog.show(
                            preferences
                                    .getCurrentAccount(),
                            getActivity());
                }

                @Override
                protected void onForbidden(HttpException exception) {
                    scrollListener.finishLoading();
                    MiscUtil.showMessage(getActivity(), R.string.unauthorized_access_group_search);
                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());
                }

                @Override
                protected void onOtherError(Throwable throwable) {
                    scrollListener.finishLoading();
                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());
                    // An unknown host means no network, so the host activity (cast to XActivity)
                    // shows its no-connection screen; other failures get a generic connection
                    // message.
                    if (throwable instanceof UnknownHostException) {
                        ((XActivity) getActivity())
                                .showNoConnectionError();
                    } else {
                        MiscUtil.showMessage(getActivity(),
                                R.string.connection_error);
                    }
                }

                @Override
                protected void onBadRequest(HttpException exception) {
                    scrollListener.finishLoading();
                    // Shows the error message parsed from the response body of the failed request.
                    Toast.makeText(getActivity(), RetrofitUtils.parseRestError(exception.response()).getMessage(), Toast.LENGTH_LONG).show();

                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());
                }

                @Override
                public boolean isUiResumed() {
                    // Lets the error consumer check whether the fragment's UI is resumed.
                    return isResumed();
                }
            });

            // First creation starts in starred mode; on recreation starred groups are rebuilt only
            // if the adapter was still in that selectable mode.
            showStarredGroups();

        } else {
            if (adapter.getSelectable()) {
                showStarredGroups();
            }
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);

        searchInput = (EditText) view.findViewById(R.id.groupSearchInput);

        // The observer's constructor sets the initial hint, and later invalidations refresh it.
        adapterObserver = new AdapterObserver(searchInput, emptyView);
        adapter.registerDataSetObserver(adapterObserver);

        searchWatcher = new GroupSearchWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text leaves starred mode: header, rows and page are cleared before
                // applySearchText decides whether to page.
                if (s.length() > 0) {
                    starredListEmpty = false;
                    getListView().removeHeaderView(headerView);
                    adapter.setSelectable(false);
                    adapter.clear();
                    page = null;
                    applySearchText(s.toString());
                } else {
                    // Cleared text goes back to the starred list with paging off.
                    SpinnerUtil.hideSpinner(getActivity());
                    getListView().setOnScrollListener(null);
                    showStarredGroups();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only texts of 0 or 1 characters post a search from here; longer queries are
                // loaded by the loadMore of the scroll listener that afterTextChanged installs.
                searchText = s.toString();
                if (s.length() < 2) {
                    handler.removeMessages(0);
                    Message msg = Message.obtain(handler, 0,
                            s.toString());
                    adapter.dispose();
                    handler.sendMessageDelayed(msg, 300L);
                }
            }


            @Override
            public void onFilterStarted() {
                // Filter events are posted to the handler so the spinner work runs on its looper.
                Message msg = Message.obtain(handler, 1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFilterStopped() {
                Message msg = Message.obtain(handler, 2);
                handler.sendMessage(msg);
            }
        };

        // The text watcher is attached only in onResume, so this restored text starts no search by
        // itself.
        if (!starredListEmpty) {
            searchInput.setText(searchText);
        }
        adapter.addWatcher(searchWatcher);

        if (adapter.getCount() > 0) {
            emptyView.setText("");
        }

        searchInput
                .setOnFocusChangeListener((view1, hasFocus) -> {
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                searchInput.getWindowToken(), 0);
                    }
                });

        setListAdapter(adapter);
        // Applies the restored query so paging matches its length.
        applySearchText(searchText);
    }

    /**
     * Chooses the empty-list text: exactly one typed character shows the type-to-search hint in
     * default style, while empty text or two or more characters show the no-matches text, e.g. "a"
     * gives the hint and "" or "ab" gives no matches.
     */
    private static class AdapterObserver extends DataSetObserver {

        private final TextView hintView;
        private final EditText editText;

        public AdapterObserver(EditText editText, TextView hintView) {
            this.hintView = hintView;
            this.editText = editText;
            onInvalidated();
        }

        @Override
        public void onInvalidated() {
            if (editText.getText().length() < 2 && !TextUtils.isEmpty(editText.getText())) {
                hintView.setText(R.string.type_to_search_groups_hint);
                hintView.setTextAppearance(hintView.getContext(), R.style.DefaultText);
            } else {
                hintView.setText(R.string.no_matches_found);
                hintView.setTextAppearance(hintView.getContext(), R.style.NoItemText);
            }
        }
    }

    /**
     * Joins both callbacks so one object can watch the text box and the adapter filter.
     */
    interface GroupSearchWatcher extends TextWatcher,
            WatchableFilter$FilterWatcher {
    }
}
