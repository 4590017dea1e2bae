package com.quabelor.xmobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.Snackbar;
import com.quabelor.xmobile.adapter.PersonRestAdapter;
import com.quabelor.xmobile.adapter.WatchableFilter$FilterWatcher;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.XmCallback;
import com.quabelor.xmobile.utils.support.ScrollAndLoadListener;

import java.io.IOException;

import retrofit2.Response;

/**
 * The people tab of the contact search. Typed text (two characters or more) searches people; with
 * an empty box everyone is listed. Pages load as the list is scrolled, each request 300 ms after the
 * last change. A tap hands the person to the host activity, except the excluded person (the one
 * being replaced), who cannot be chosen.
 */
public class ContactSearchFragment extends ListFragment implements WatchableFilter$FilterWatcher {

    /**
     * Argument key of the person who cannot be chosen from this list.
     */
    static final String EXCLUDE_USER_ID = "com.quabelor.xmobile.ContactSearchFragment.ExcludeUserId";

    /**
     * Two spaces pass the adapter's length check and are sent without a search term, so the list
     * pages through everyone.
     */
    private static final String EVERYONE = "  ";

    /**
     * Implemented by the hosting activity to receive the person the user clicked.
     */
    public interface ContactClickedListener {
        void onContactClicked(XMPerson contact);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PersonRestAdapter adapter;
    private ScrollAndLoadListener scrollListener;
    private TextView emptyView;
    private ContactClickedListener clickListener;
    private String excludeUserId;
    private String searchText = EVERYONE;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The host activity must implement ContactClickedListener.
        clickListener = (ContactClickedListener) a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            excludeUserId = getArguments().getString(EXCLUDE_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The people search has the same parts as the group search: box, list, empty text, loader.
        return inflater.inflate(R.layout.group_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(android.R.id.empty);

        adapter = new PersonRestAdapter(requireActivity(), new XmCallback<XMPage<XMPerson>>() {
            @Override
            public void onResponse(Response<XMPage<XMPerson>> response) {
                if (!isResumed()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    adapter.handlePage(response.body());
                    // Paging stops once every result is loaded.
                    scrollListener.setPaused(response.body().getTotal() == adapter.getCount());
                } else {
                    scrollListener.finishLoading();
                    switch (response.code()) {
                        case 403:
                            MiscUtil.showMessage(getActivity(), R.string.unauthorized_access_contact);
                            break;
                        case 408:
                            MiscUtil.showMessage(getActivity(), R.string.timeout_error);
                            break;
                        default:
                            MiscUtil.showMessage(getActivity(), R.string.connection_error);
                            break;
                    }
                }
                adapter.notifyWatchersStopped();
            }

            @Override
            public void onResponseUnauthorized(Response<XMPage<XMPerson>> response) {
                if (!isResumed()) {
                    return;
                }
                adapter.notifyWatchersStopped();
                QuabeLorApplication app = (QuabeLorApplication) requireActivity().getApplication();
                new LoggedOutDialog().show(app.getSharedPreferencesManager().getCurrentAccount(), getActivity());
            }

            @Override
            public void onFailure(Throwable t) {
                // A cancelled call (a newer search replaced it) is not an error to show.
                if (!isResumed() || "Canceled".equals(t.getMessage())) {
                    return;
                }
                scrollListener.finishLoading();
                adapter.notifyWatchersStopped();
                if (t instanceof IOException) {
                    ((XActivity) requireActivity()).showNoConnectionError();
                } else {
                    MiscUtil.showMessage(getActivity(), R.string.connection_error);
                }
            }
        });
        adapter.addWatcher(this);

        scrollListener = new ScrollAndLoadListener(25, requireActivity(), R.id.scroll_and_load_loader) {
            @Override
            public void loadMore(int offset, int limit) {
                // Only the last request within 300 ms reaches the server.
                adapter.cancelRequest();
                handler.removeCallbacksAndMessages(null);
                String text = searchText;
                handler.postDelayed(() -> adapter.filterPeople(text, offset, limit), 300L);
            }
        };

        EditText searchInput = view.findViewById(R.id.groupSearchInput);
        searchInput.setHint(R.string.search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.length() > 0 ? s.toString() : EVERYONE;
                startSearch();
            }
        });

        setListAdapter(adapter);
        startSearch();
    }

    /**
     * Drops the rows and any request in flight; setting the scroll listener asks for the first page.
     */
    private void startSearch() {
        adapter.cancelRequest();
        adapter.clear();
        scrollListener.reset();
        getListView().setOnScrollListener(scrollListener);
    }

    @Override
    public void onFilterStarted() {
        // The spinner shows only on an empty list; existing rows stay visible while more load.
        if (adapter.getCount() == 0) {
            SpinnerUtil.showSpinner(getActivity());
        }
        emptyView.setText("");
    }

    @Override
    public void onFilterStopped() {
        SpinnerUtil.hideSpinner(getActivity());
        emptyView.setText(R.string.no_contacts_match);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        XMPerson person = adapter.getItem(position);
        // The excluded person (the one being replaced) cannot be chosen.
        if (excludeUserId != null && excludeUserId.equals(person.getId())) {
            Snackbar.make(v, R.string.cannot_replace_self, Snackbar.LENGTH_SHORT).show();
            return;
        }
        clickListener.onContactClicked(person);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        adapter.cancelRequest();
    }
}
