/*
 * Handles the reply to the timeline editor's device load by writing results straight into the
 * fragment's package-visible fields. On success it stores the list, builds an id index that
 * saveSequence later uses to compare edits with the loaded values, and hands the list to the
 * adapter. Once past the resumed check, every outcome hides the spinner, and a 401 also opens the
 * logged-out dialog.
 */
package com.quabelor.xmobile.mydevices;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.devices.xmdevices.DevicesWrapper;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.util.HashMap;

import retrofit2.Response;

class DevicesLoadCallback extends XmCallback<DevicesWrapper>
{
    final EditMyDevicesTimelineFragment fragment;

    DevicesLoadCallback(EditMyDevicesTimelineFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Response<DevicesWrapper> response)
    {
        // If the fragment is no longer resumed, the reply is dropped without touching views or the
        // spinner.
        if (!fragment.isResumed())
            return;

        if (response.isSuccessful() && (response.body() != null))
        {
            fragment.devices = response.body().getDevices();

            fragment.devicesById = new HashMap<>();
            // A repeated id keeps the last device seen.
            for (XMDevice device : fragment.devices)
            {
                fragment.devicesById.put(device.getId(), device);
            }

            fragment.adapter.setDevices(fragment.devices);
            fragment.adapter.notifyDataSetChanged();
        }
        else
        {
            XLog.logError("EditMyDevicesTimelineFr", "Error occurred while populating my devices.");
        }

        SpinnerUtil.hideSpinner(fragment.requireActivity());
    }

    @Override
    public void onResponseUnauthorized(Response<DevicesWrapper> response)
    {
        if (!fragment.isResumed())
            return;

        SpinnerUtil.hideSpinner(fragment.requireActivity());

        new LoggedOutDialog().show(fragment.sharedPreferencesManager.getCurrentAccount(), fragment.requireActivity());
    }

    @Override
    public void onFailure(Throwable t)
    {
        if (!fragment.isResumed())
            return;

        XLog.logError("EditMyDevicesTimelineFr", String.valueOf(t));

        SpinnerUtil.hideSpinner(fragment.requireActivity());
    }

}
