/*
 * Runs paged people searches against the mobile API's people resource with Retrofit Calls and
 * feeds the results into the inherited person list. filterPeople stores the filter and answers
 * short filters locally through handlePage. Otherwise it notifies watchers, shows a spinner on an
 * empty list, and enqueues a call whose outcome goes straight to the caller's Callback. handlePage
 * applies the stored filter for highlighting, so filterPeople must run first; cancelRequest
 * cancels the latest call on a background thread.
 */
package com.quabelor.xmobile.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.common.base.CharMatcher;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;

public class PersonRestAdapter extends PersonArrayAdapter {

  private final RetrofitFactory retrofitFactory;
  private final XSharedPreferencesManager preferences;
  private final ArrayList<WatchableFilter$FilterWatcher> watchers = new ArrayList<>();
  private final Callback<XMPage<XMPerson>> callback;
  /**
   * The latest enqueued call; each search overwrites it, and CancelTask clears it after
   * cancelling.
   */
  private Call<XMPage<XMPerson>> pendingCall;

  private final Activity activity;
  private CharSequence filterText;

  public PersonRestAdapter(Activity activity, Callback<XMPage<XMPerson>> callback) {
    super(activity);
    QuabeLorApplication app = (QuabeLorApplication) activity.getApplication();
    this.activity = activity;
    this.callback = callback;
    retrofitFactory = app.getRetrofitFactory();
    preferences = app.getSharedPreferencesManager();
  }

  public void addWatcher(WatchableFilter$FilterWatcher watcher) {
    watchers.add(watcher);
  }

  public void cancelRequest() {
    if (pendingCall != null){
      // Nothing happens when no call is pending; otherwise the cancel runs in an AsyncTask instead
      // of on the calling thread.
      new CancelTask().execute(pendingCall);
    }
  }

  private class CancelTask extends AsyncTask<Call, Void, Call>{
    @Override
    protected Call doInBackground(Call... params) {
      Call call = params[0];
      if(call!=null){
        call.cancel();
      }
      // Cleared on the background thread whether or not the call had already finished.
      pendingCall = null;
      return null;
    }
  }

  /**
   * Searches for people matching the filter, one page at a time.
   */
  public void filterPeople(CharSequence filter, int page, int limit) {
    this.filterText = filter;

    // A search needs at least two characters
    if (filter.length() < 2) {
      handlePage(new XMPage<>());
      return;
    }
    for (WatchableFilter$FilterWatcher watcher : watchers) {
        watcher.onFilterStarted();
    }
    XLog.logDebug("FindUsersFilter", "Searching for users with '" + filter.toString() + "'");

    if (getCount() == 0) {
      SpinnerUtil.showSpinner(this.activity);
    }

    final Account account = this.preferences.getCurrentAccount();
    // A new resource is built for each search from the current account, so an account switch takes
    // effect on the next search.
    final PeopleResource resource = this.retrofitFactory.createRetrofit(this.getContext(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class);


    final Call<XMPage<XMPerson>> call;
    // Text that the matcher leaves empty is fetched without a search term
    final String textSearch = CharMatcher.whitespace().trimFrom(filter.toString());
    if(TextUtils.isEmpty(textSearch)) {
      call = resource.getPeople(page, limit);
    }else {
      // The untrimmed filter is sent, together with the fixed "AND" argument.
      call = resource.getPeople(filter.toString(), "AND", page, limit);
    }
    pendingCall = call;
    // The call is asynchronous; the callback, not this adapter, receives the page or the failure.
    call.enqueue(callback);
  }

  public void notifyWatchersStopped() {
    for (WatchableFilter$FilterWatcher watcher : watchers) {
        watcher.onFilterStopped();
    }
  }


  /**
   * With highlighting enabled the list is only invalidated; otherwise the page is appended, with
   * changed for a positive total and invalidated for zero or less.
   */
  public void handlePage(XMPage<XMPerson> page) {
    setFilter(filterText.toString());
    if (isHighlightEnabled()) {
      notifyDataSetInvalidated();
    }
    else {
      if (page.getData() != null) {
        for (XMPerson person : page.getData()) {
          add(person);
        }
      }
      if (page.getTotal() > 0) {
        notifyDataSetChanged();
      }
      else {
        notifyDataSetInvalidated();
      }
    }
  }

}
