/*
 * Runs paged group searches against the mobile API's groups resource and feeds the results into
 * the inherited group list. filterGroups records the filter and answers short filters locally
 * through handlePage. Otherwise it tells watchers a search started, shows a spinner on an empty
 * list, and subscribes to a Single whose page reaches the caller's consumer on the main thread.
 * handlePage applies filterText as the search query while merging a page, so filterGroups must run
 * first.
 */
package com.quabelor.xmobile.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.common.base.CharMatcher;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.model.groups.XMGroup;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.GroupsResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitErrorConsumer;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 
 * Adapter for searching for groups with 
 * filter, page, limit
 *
 */
public class GroupRestAdapter extends GroupArrayAdapter {

  private final RetrofitFactory retrofitFactory;
  private final XSharedPreferencesManager preferences;
  /**
   * Notified when a search starts and, only through notifyWatchersStopped, when it ends; a watcher
   * added twice is notified twice.
   */
  private final ArrayList<WatchableFilter$FilterWatcher> watchers = new ArrayList<>();
  private final Consumer<XMPage<XMGroup>> pageConsumer;
  /**
   * Holds only the latest search; each filterGroups call overwrites it, and dispose sets it back
   * to null, so a second dispose does nothing.
   */
  private Disposable searchDisposable;

  private final Activity activity;
  /**
   * Last filter given to filterGroups, possibly null; handlePage turns null into an empty search
   * query.
   */
  private CharSequence filterText;
  private final RetrofitErrorConsumer errorConsumer;

  /**
   * The activity's application must be an QuabeLorApplication, or this cast throws
   * ClassCastException. The Retrofit factory and preferences are taken from it once and kept.
   */
  public GroupRestAdapter(Activity activity, Consumer<XMPage<XMGroup>> consumer, RetrofitErrorConsumer errorConsumer) {
    super(activity);
    QuabeLorApplication app = (QuabeLorApplication) activity.getApplication();
    this.activity = activity;
    this.pageConsumer = consumer;
    this.errorConsumer = errorConsumer;
    retrofitFactory = app.getRetrofitFactory();
    preferences = app.getSharedPreferencesManager();
  }

  public void addWatcher(WatchableFilter$FilterWatcher watcher) {
    watchers.add(watcher);
  }

  public void dispose() {
    if (searchDisposable != null) {
      searchDisposable.dispose();
      searchDisposable = null;
    }
  }


  /**
   * Searches for groups matching the filter, one page at a time.
   */
  public void filterGroups(CharSequence filter, int page, int limit) {
    this.filterText = filter;

    // A search needs at least two characters
    if ((filter == null) || (filter.length() < 2)) {
      // For example a filter of "a" or null ends here with an empty page, before any watcher,
      // spinner or network call.
      handlePage(new XMPage<>());
      return;
    }
    for (WatchableFilter$FilterWatcher watcher : watchers) {
      watcher.onFilterStarted();
    }
    XLog.logDebug("FindGroupsFilter", "Searching for groups with '" + filter.toString() + "'");

    if (getCount() == 0) {
      // The spinner appears only while the list is empty, so loading a later page under rows
      // already shown displays none.
      SpinnerUtil.showSpinner(this.activity);
    }

    final Account account = this.preferences.getCurrentAccount();
    final Single<XMPage<XMGroup>> single;
    // Text that the matcher leaves empty is fetched without a search term
    final String textSearch = CharMatcher.whitespace().trimFrom(filter.toString());
    if (TextUtils.isEmpty(textSearch)) {
      // For example "  " passes the length check but trims to empty, so every group is fetched for
      // this page and limit.
      single = this.retrofitFactory.createRetrofit(this.getContext(), account, ResourcePath.MOBILE_API_VER_01, GroupsResource.class).getGroups(page, limit);
    }
    else {
      // The untrimmed filter is sent, so " ab" goes out with its leading space, together with the
      // fixed "AND" argument.
      single = this.retrofitFactory.createRetrofit(this.getContext(), account, ResourcePath.MOBILE_API_VER_01, GroupsResource.class)
          .getGroups(filter.toString(), "AND", page, limit);
    }


    // toMaybe().onErrorComplete() ends the stream quietly after errorConsumer has seen the error,
    // so subscribe() with no error handler never receives one.
    this.searchDisposable = single
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess(pageConsumer)
        .doOnError(errorConsumer)
        .toMaybe()
        .onErrorComplete()
        .subscribe();


  }

  public void notifyWatchersStopped() {
    for (WatchableFilter$FilterWatcher watcher : watchers) {
      watcher.onFilterStopped();
    }
  }

  public void handlePage(XMPage<XMGroup> page) {
    setSearchQuery(filterText == null ? "" : filterText.toString());
    // When getSelectable() is true, page data are not added and the list is only invalidated;
    // otherwise items are appended, with changed for a positive total and invalidated for zero or
    // less.
    if (getSelectable()) {
      notifyDataSetInvalidated();
    }
    else {
      if (page.getData() != null) {
        for (XMGroup group : page.getData()) {
          add(group);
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
