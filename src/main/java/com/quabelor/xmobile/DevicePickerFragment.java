package com.quabelor.xmobile;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.google.common.base.Optional;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.network.gcm.PushDeviceRegistrar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's push device names that DevicePickerActivity passes in, so the user can
 * say which of them this phone is. The chosen device is registered with this phone's push token,
 * the result is posted on the EventBus and the picker closes.
 */
public class DevicePickerFragment extends ListFragment {

    static final String ARG_SERIALIZED_DEVICES = "com.quabelor.xmobile.DevicePickerFragment.serializedDevices";

    private final List<XMDevice> devices = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        devices.clear();
        Parcelable[] serializedDevices = requireArguments().getParcelableArray(ARG_SERIALIZED_DEVICES);
        if (serializedDevices != null) {
            for (Parcelable device : serializedDevices) {
                devices.add((XMDevice) device);
            }
        }

        List<String> names = new ArrayList<>();
        for (XMDevice device : devices) {
            names.add(device.getName());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        XMDevice device = devices.get(position);
        PushDeviceRegistrar pushDeviceRegistrar = ((QuabeLorApplication) requireActivity().getApplication()).getPushDeviceRegistrar();
        pushDeviceRegistrar.registerDeviceWhenTokenReady(device);

        // The navigation controller opens the next screen from the picker, which then closes.
        EventBus.getDefault().post(DevicePickerActivity.ResultEvent.createSuccess(Optional.of(device)));
        requireActivity().finish();
    }
}
