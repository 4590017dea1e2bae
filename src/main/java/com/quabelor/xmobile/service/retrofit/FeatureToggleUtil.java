package com.quabelor.xmobile.service.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Sets;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.model.FeatureToggle;
import com.quabelor.xmobile.model.FeatureToggleConstants;
import com.quabelor.xmobile.model.FeatureToggleResultList;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.FeatureToggleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import io.reactivex.processors.FlowableProcessor;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import retrofit2.Response;

/**
 * Fetches server feature toggles per account and keeps them on the account for 180 seconds.
 * Changes to known toggles are published through changeProcessor.
 */
public class FeatureToggleUtil {

    private static final String TAG = FeatureToggleUtil.class.getSimpleName();

    private final Context context;
    private final RetrofitFactory retrofitFactory;
    private final XSharedPreferencesManager preferencesManager;
    private final FlowableProcessor<FeatureToggleChange> changeProcessor;

    public FeatureToggleUtil(final Context context, final RetrofitFactory retrofitFactory, final XSharedPreferencesManager preferencesManager, final FlowableProcessor<FeatureToggleChange> changeProcessor) {
        this.context = context;
        this.retrofitFactory = retrofitFactory;
        this.preferencesManager = preferencesManager;
        this.changeProcessor = changeProcessor;
    }

    /**
     * Refresh any stale feature toggles for the given account, without requiring a callback when refresh is complete.
     * Feature toggle changes will be emitted to those who listen, if relevant changes are fetched.
     */
    public void refreshFeatureToggles(final Account account) {

        // Errors are only logged. The expiry stays unchanged, so the next refresh tries again.
        XmCallback<FeatureToggleResultList> callback = new XmCallback<FeatureToggleResultList>() {
            @Override
            public void onResponseUnauthorized(Response<FeatureToggleResultList> response) {
                XLog.logError(TAG, "Failed to retrieve feature toggles due to unauthorized request");
            }
            @Override
            public void onFailure(Throwable t) {
                XLog.logErrorThrowable(TAG, "Failed to retrieve feature toggles", t);
            }
            @Override
            public void onResponse(Response<FeatureToggleResultList> response) {
                if (response.isSuccessful()) {
                    applyFeatureToggles(response, account);
                } else {
                    XLog.logError(TAG, "Failed to retrieve feature toggles with HTTP code: " + response.code());
                }
            }
        };

        // While the toggles are fresh, no request is made at all.
        if (isFeatureToggleExpired(account)) {
            requestFeatureToggles(account, callback);
        }
    }

    /**
     * Ensure the feature toggles for the given account are up to date before calling the callback.
     * If no fresh values have been fetched, then fetch now.
     */
    public void ensureFeatureToggles(final Account account, final FeatureToggleCallback callback) {

        // When the toggles are fresh, the callback runs synchronously on the calling thread.
        // Otherwise it runs once the request completes, whatever the outcome.
        if (isFeatureToggleExpired(account)) {
            requestFeatureToggles(account, new FeatureTogglesResponseCallback(this, account, callback));
        } else {
            callback.onFinished();
        }
    }

    /**
     * Fetches the account's feature toggles now, whether or not the stored ones are still fresh, and
     * calls the callback once the request is done, whatever its outcome (as
     * {@link #ensureFeatureToggles(Account, FeatureToggleCallback)} does for a stale account).
     */
    public void completeFeatureToggleRetrieval(final Account account, final FeatureToggleCallback callback) {
        requestFeatureToggles(account, new FeatureTogglesResponseCallback(this, account, callback));
    }

    /**
     * Replaces the account's toggles with the server list and emits a FeatureToggleChange for each
     * known toggle whose value differs. It then extends the expiry and saves the account. A null
     * toggle list clears every stored toggle.
     */
    void applyFeatureToggles(Response<FeatureToggleResultList> response, Account account) {
        FeatureToggleResultList results = response.body();

        // Create a map from the results in the best structure to compare with
        // account's existing feature toggle values.
        Map<String, String> updated = new HashMap<>();
        if (results.getFeatureToggles() != null) {
            for (FeatureToggle remoteToggle : results.getFeatureToggles()) {
                // When a name appears more than once, the last value wins.
                updated.put(
                        remoteToggle.getName(),
                        remoteToggle.getValue());
            }
        }

        // Compare updated with existing values. Where a difference is detected,
        // emit a change to listening consumers.
        Map<String, String> existing = account.getFeatureToggles();
        // The previous toggles are read before they are replaced, because the comparison below
        // needs the old values.
        account.setFeatureToggles(updated);
        Iterator<String> keys = Sets.union(existing.keySet(), updated.keySet()).iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key absent on one side reads as null, so an added or removed toggle counts as a
            // change, with null as its old or new value.
            String oldValue = existing.get(key);
            String newValue = updated.get(key);
            if (!Objects.equals(oldValue, newValue)) {

                // Try to parse into known Feature Toggle.
                FeatureToggleConstants toggleRef = null;
                try {
                    // Keys with no matching constant are still stored, but they emit no change.
                    toggleRef = FeatureToggleConstants.valueOf(key);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "Could not publish FeatureToggleChange, because feature toggle key not recognized as a known constant.");
                }

                if(toggleRef != null) {
                    changeProcessor.onNext(
                            new FeatureToggleChange(
                                    account,
                                    toggleRef,
                                    oldValue,
                                    newValue));
                }
            }
        }

        // We successfully refreshed the Feature Toggle Values.
        // Set the new expiry date using the configured time out.
        Calendar expiry = Calendar.getInstance();
        // The expiry is set only after a successful response. Applied at time t, the toggles stay
        // fresh until t + 3 minutes.
        expiry.add(Calendar.SECOND, 180);
        account.setFeatureTogglesExpiry(expiry.getTime());

        // Save the updated account to persistent storage.
        preferencesManager.saveAccount(account.getId(), account);
    }

    /**
     * A missing expiry counts as expired. The exact expiry instant still counts as fresh, because
     * only a time strictly after it expires.
     */
    private boolean isFeatureToggleExpired(Account account) {
        boolean featureToggleExpired = true;
        if (account.getFeatureTogglesExpiry() != null) {
            Date now = new Date();
            if (!now.after(account.getFeatureTogglesExpiry())) {
                featureToggleExpired = false;
            }
        }
        return featureToggleExpired;
    }

    private void requestFeatureToggles(Account account, XmCallback<FeatureToggleResultList> callback) {
        retrofitFactory.createRetrofit(
                context,
                account,
                ResourcePath.MOBILE_API_VER_01,
                FeatureToggleResource.class)
                .getFeatureToggles()
                .enqueue(callback);
    }

    /**
     * Gets whether the feature toggle constant is enabled in feature toggles for current account.
     * Note: This value may be stale! If it is critical to fetch fresh values, call {@link #ensureFeatureToggles(Account, FeatureToggleCallback)}
     * or {@link #refreshFeatureToggles(Account)} or both before calling.
     * @param featureToggle The feature toggle constant to check.
     * @return true iff there is a current account and it has the flag enabled.
     */
    public boolean isFeatureEnabled(FeatureToggleConstants featureToggle) {
        final Account account = preferencesManager.getCurrentAccount();
        // Only the string "true", ignoring case, enables a toggle. A missing value reads as false.
        return account != null && Boolean.valueOf(account.getFeatureToggleValue(featureToggle.name()));
    }

    /**
     * A custom callback interface for the feature toggle util.
     */
    public interface FeatureToggleCallback {
        public void onFinished();
    }

    /**
     * Gets whether the current account belongs to an organization on the free product tier.
     * If missing or has a value other than FREE, the account is not on the free tier. This assumes that
     * the value FREE explicitly signals free tier, even if it is unrecognized due to a new feature toggle value
     * server side.
     * <br /><br />
     * Returns false if the feature toggle value is unavailable. Thus this should be used
     * with a call to {@link #ensureFeatureToggles(Account, FeatureToggleCallback)}.
     *
     * @return True iff the current account is on the free product tier.
     * @throws IllegalStateException if there is no current account.
     */
    public boolean isFreeProductTier() {
        final Account account = preferencesManager.getCurrentAccount();
        if (account == null) {
            throw new IllegalStateException("No current account to examine product tier.");
        }

        final FeatureToggleConstants toggleName = FeatureToggleConstants.PRODUCT_TIER;
        final String rawValue = account.getFeatureToggleValue(toggleName.name());
        // Surrounding whitespace and case are ignored, so " FREE " counts as free. A null value
        // yields false.
        final String toggleValue = rawValue == null ? null : rawValue.trim();
        return "free".equalsIgnoreCase(toggleValue);
    }

    /** The same as {@link #isFreeProductTier()}. */
    public boolean isProductTierFree() {
        return isFreeProductTier();
    }

    /**
     * Whether non-free device types must be paid for on the current account's site, i.e. it is on
     * the free product tier (see {@link #isFreeProductTier()}); its callers pass it on as the
     * free-tier flag. False when there is no current account.
     */
    public boolean isPaidSite() {
        return preferencesManager.getCurrentAccount() != null && isFreeProductTier();
    }

    /**
     * Whether the current account needs an upgrade to use every feature: it is on the free product
     * tier. False when there is no current account.
     */
    public boolean isUpgradeRequired() {
        return preferencesManager.getCurrentAccount() != null && isFreeProductTier();
    }
}
