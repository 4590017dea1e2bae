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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.Snackbar;
import com.quabelor.xmobile.adapter.PersonRestAdapter;
import com.quabelor.xmobile.adapter.WatchableFilter$FilterWatcher;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.StarredContact;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;
import com.quabelor.xmobile.utils.support.ScrollAndLoadListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Response;

/**
 * The people tab of the contact search. While the search box is empty it lists the starred
 * contacts from preferences; typed text (two characters or more) searches people page by page.
 * Search requests go through a handler with a 300 ms delay, so only the latest pending request runs.
 */
public class ContactSearchFragment extends ListFragment implements WatchableFilter$FilterWatcher {
    /**
     * Argument and saved-state key of the person who cannot be chosen from this list.
     */
    static final String EXCLUDE_USER_ID = "com.quabelor.xmobile.ContactSearchFragment.ExcludeUserId";
    static final String SEARCH_TEXT = "com.quabelor.xmobile.ContactSearchFragment.SearchText";

    /* package */ PersonRestAdapter adapter;
    /* package */ View headerView;
    XMPage<XMPerson> page;
    /* package */ XSharedPreferencesManager preferences;
    /* package */ ScrollAndLoadListener scrollListener;
    /**
     * Handler message codes: 0 runs filterPeople (arg1 offset, arg2 limit, obj text), 1 is filter
     * started, 2 is filter stopped.
     */
    final Handler handler = new ContactSearchHandler(this);
    private TextView emptyView;
    private EditText searchInput;
    private ContactSearchWatcher searchWatcher;
    private String excludeUserId;
    private ContactClickedListener clickListener;
    boolean starredListEmpty = false;
    private TextView headerName;

    String searchText = "";

    /**
     * Implemented by the hosting activity to receive the person the user clicked.
     */
    public interface ContactClickedListener {
        void onContactClicked(XMPerson contact);
    }

    /* package */ void applySearchText(String searchText) {
        if (searchText.length() >= 2) {
            if (scrollListener == null) {
                scrollListener = new ScrollAndLoadListener(25, getActivity(), R.id.scroll_and_load_loader) {

                    @Override
                    public void loadMore(int id, int page) {
                        // The in-flight request is cancelled and any queued filter message is
                        // dropped, so only the last scroll within 300 ms reaches the adapter.
                        adapter.cancelRequest();
                        handler.removeMessages(0);
                        Message msg = Message.obtain(handler, 0,
                                id, page, ContactSearchFragment.this.searchText);
                        handler.sendMessageDelayed(msg, 300L);
                    }
                };
            } else {
                scrollListener.reset();
                if (page != null) {
                    // Paging pauses once every result is loaded.
                    scrollListener.setPaused(page.getTotal() == adapter.getCount());
                }
            }
            getListView().setOnScrollListener(scrollListener);
        } else {
            getListView().setOnScrollListener(null);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onFilterStarted() {
        if (getActivity() == null) {
            return;
        }
        // The spinner shows only on an empty list; existing rows stay visible while more are
        // fetched.
        if (adapter.getCount() == 0) {
            SpinnerUtil.showSpinner(getActivity());
        } else {
            SpinnerUtil.hideSpinner(getActivity());
        }
        emptyView.setText("");
    }

    @Override
    public void onFilterStopped() {
        if (getActivity() == null) {
            return;
        }
        SpinnerUtil.hideSpinner(getActivity());
    }

    /**
     * Holds the fragment weakly, so delayed messages still queued do not keep a destroyed fragment
     * alive.
     */
    private static class ContactSearchHandler extends Handler {

        private final WeakReference<ContactSearchFragment> fragmentRef;

        ContactSearchHandler(ContactSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactSearchFragment searchFragment = fragmentRef.get();
            if (searchFragment == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    String searchText = (String) msg.obj;
                    searchFragment.adapter.filterPeople(searchText, msg.arg1, msg.arg2);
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
     * Starred contacts are rebuilt from preferences, and page is cleared. With no starred contacts,
     * the list switches to paged browsing using a two-space text, which passes the length-2 check
     * in applySearchText and is sent without a search term.
     */
    void showStarredContacts() {
        List<StarredContact> starred = preferences.getStarredContacts();
        adapter.clear();
        if (starred.size() > 0) {
            getListView().addHeaderView(headerView);
            headerName.setVisibility(View.VISIBLE);
            // While the starred list shows, pages that still arrive are not appended.
            adapter.setHighlightEnabled(true);

            for (StarredContact starredContact : starred) {
                adapter.add(new XMPerson(starredContact));
            }
            page = null;
        } else {
            getListView().removeHeaderView(headerView);
            starredListEmpty = true;
            adapter.setHighlightEnabled(false);
            adapter.clear();

            searchText = "  ";

            if (scrollListener == null) {
                scrollListener = new ScrollAndLoadListener(25, getActivity(), R.id.scroll_and_load_loader) {

                    @Override
                    public void loadMore(int id, int page) {
                        adapter.cancelRequest();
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Header rows report id -1 and are ignored. The id, not the position, is the adapter
        // index, because the position counts the header row.
        if (id >= 0) {
            XMPerson person = adapter.getItem((int) id);
            // The excluded person (the one being replaced) cannot be chosen.
            if (excludeUserId != null && excludeUserId.equals(person.getId())) {
                Snackbar.make(v, R.string.cannot_replace_self, Snackbar.LENGTH_SHORT).show();
                return;
            }
            clickListener.onContactClicked(person);
        }
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The host activity must implement ContactClickedListener; otherwise attaching fails at
        // once.
        if (a instanceof ContactClickedListener) {
            clickListener = (ContactClickedListener) a;
        } else {
            throw new ClassCastException(a.toString()
                    + " must implement ContactClickedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuabeLorApplication app = (QuabeLorApplication) getActivity()
                .getApplication();
        preferences = app.getSharedPreferencesManager();

        if (getArguments() != null) {
            excludeUserId = getArguments().getString(EXCLUDE_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The people search has the same parts as the group search: box, list, empty text, loader.
        final View view = inflater.inflate(R.layout.group_search_fragment,
                container, false);

        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(SEARCH_TEXT, "");
            excludeUserId = savedInstanceState.getString(EXCLUDE_USER_ID);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter field outlives the view and is reused in onViewCreated.
        setListAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, text changes start no searches and the current request is cancelled.
        searchInput.removeTextChangedListener(searchWatcher);
        adapter.cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        searchInput.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(SEARCH_TEXT, searchText);
        bundle.putString(EXCLUDE_USER_ID, excludeUserId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.contact_search_header, null);
        headerName = headerView.findViewById(R.id.header_name);
        headerName.setText(getString(R.string.starred_contacts));

        emptyView = view.findViewById(android.R.id.empty);
        getListView().setOnScrollListener(null);

        if (adapter == null) {
            // Results that arrive when the fragment is not resumed are dropped. When the total
            // equals the loaded count, paging stops.
            adapter = new PersonRestAdapter(getActivity(), new XmCallback<XMPage<XMPerson>>() {
                @Override
                public void onResponse(Response<XMPage<XMPerson>> response) {
                    if (!isResumed()) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        page = response.body();
                        adapter.handlePage(page);
                        if (page.getTotal() == adapter.getCount()) {
                            scrollListener.setPaused(true);
                        }
                    } else {
                        scrollListener.finishLoading();
                        switch (response.code()) {
                            case 403:
                                MiscUtil.showMessage(getActivity(), R.string.unauthorized_access_contact);
                                break;
                            case 408:
                                MiscUtil.showMessage(getActivity(), R.string.timeout_error);
                                break;
                            case 400:
                                MiscUtil.showMessage(getActivity(), R.string.validation_error);
                                XLog.logError(ContactSearchFragment.class.getSimpleName(),
                                        RetrofitUtils.parseRestError(response).getMessage());
                                break;
                            default:
                                MiscUtil.showMessage(getActivity(), R.string.connection_error);
                                break;
                        }
                    }
                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());
                }

                @Override
                public void onResponseUnauthorized(Response<XMPage<XMPerson>> response) {
                    if (!isResumed()) {
                        return;
                    }
                    SpinnerUtil.hideSpinner(getActivity());
                    scrollListener.finishLoading();
                    new LoggedOutDialog().show(preferences.getCurrentAccount(), getActivity());
                }

                @Override
                public void onFailure(Throwable t) {
                    // A cancelled call (a newer search replaced it) is not an error to show.
                    if (!isResumed() || "Canceled".equals(t.getMessage())) {
                        return;
                    }
                    scrollListener.finishLoading();
                    adapter.notifyWatchersStopped();
                    SpinnerUtil.hideSpinner(getActivity());
                    if (t instanceof IOException) {
                        ((XActivity) getActivity()).showNoConnectionError();
                    } else {
                        MiscUtil.showMessage(getActivity(), R.string.connection_error);
                    }
                }
            });

            // A new adapter always starts on the starred list.
            showStarredContacts();

        } else {
            // A recreated view still in starred mode needs the header added again.
            if (adapter.isHighlightEnabled()) {
                showStarredContacts();
            }
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchInput = view.findViewById(R.id.groupSearchInput);
        searchInput.setHint(R.string.search);

        // The observer keeps the empty-view text in step with the search text.
        DataSetObserver observer = new AdapterObserver(searchInput, emptyView);
        adapter.registerDataSetObserver(observer);

        searchWatcher = new ContactSearchWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any text leaves starred mode and clears old rows. Empty text goes back to the
                // starred list with paging off.
                if (s.length() > 0) {
                    starredListEmpty = false;
                    getListView().removeHeaderView(headerView);
                    adapter.setHighlightEnabled(false);
                    adapter.clear();
                    page = null;
                    applySearchText(s.toString());
                } else {
                    SpinnerUtil.hideSpinner(getActivity());
                    getListView().setOnScrollListener(null);
                    showStarredContacts();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                // Only text shorter than 2 characters queues a filter here. Longer text is loaded
                // through loadMore on the scroll listener set in applySearchText.
                if (s.length() < 2) {
                    handler.removeMessages(0);
                    Message msg = Message.obtain(handler, 0, s.toString());
                    adapter.cancelRequest();
                    handler.sendMessageDelayed(msg, 300L);
                }
            }

            @Override
            public void onFilterStarted() {
                // Filter callbacks are posted to the handler so the UI work runs on the thread
                // that created the fragment.
                handler.sendMessage(Message.obtain(handler, 1));
            }

            @Override
            public void onFilterStopped() {
                handler.sendMessage(Message.obtain(handler, 2));
            }
        };

        // When there are no starred contacts, searchText holds the two-space placeholder, which
        // must not appear in the box.
        if (!starredListEmpty) {
            searchInput.setText(searchText);
        }
        adapter.addWatcher(searchWatcher);

        if (adapter.getCount() > 0) {
            emptyView.setText("");
        }

        searchInput.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });

        setListAdapter(adapter);
        // Runs after setListAdapter so the scroll listener matches the restored text.
        applySearchText(searchText);
    }

    private static class AdapterObserver extends DataSetObserver {

        private final TextView hintView;
        private final EditText editText;

        AdapterObserver(EditText editText, TextView hintView) {
            this.hintView = hintView;
            this.editText = editText;
            onInvalidated();
        }

        @Override
        public void onInvalidated() {
            // Exactly one typed character asks for more; otherwise no matches are reported.
            if (editText.getText().length() < 2 && !TextUtils.isEmpty(editText.getText())) {
                hintView.setText(R.string.search);
                hintView.setTextAppearance(hintView.getContext(), R.style.DefaultText);
            } else {
                hintView.setText(R.string.no_contacts_match);
                hintView.setTextAppearance(hintView.getContext(), R.style.NoItemText);
            }
        }
    }

    interface ContactSearchWatcher extends TextWatcher, WatchableFilter$FilterWatcher {
    }
}
