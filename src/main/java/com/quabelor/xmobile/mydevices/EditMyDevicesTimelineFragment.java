/*
 * Edits the order of a person's devices and the delays between them, shown as one draggable list
 * of device rows and delay rows. The list is loaded through DevicesLoadCallback, and after each
 * gesture the touch listener checks that the list starts and ends with a device. Saving runs a
 * strict chain: saveSequence finds devices whose sequence or delay changed, saveDevice posts them
 * one request at a time, deleteRemovedDevices then deletes removed ids one at a time, and
 * popBackStack closes the screen. The fields devicesToSave and idsToDelete are the queues these
 * callbacks consume from the front.
 */
package com.quabelor.xmobile.mydevices;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XFragment;
import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.login.LoggedOutDialog;
import com.quabelor.xmobile.model.XRestError;
import com.quabelor.xmobile.model.devices.xmdevices.XMDevice;
import com.quabelor.xmobile.mvvm.DummyViewModel;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.DevicesResource;
import com.quabelor.xmobile.ui.resource.PeopleResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.MiscUtil;
import com.quabelor.xmobile.utils.SpinnerUtil;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.RetrofitUtils;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class EditMyDevicesTimelineFragment extends XFragment<DummyBinding, DummyViewModel> implements OnStartDragListener, EditDevicesListAdapter.ListModificationListener
{
    private static final String TAG = "EditMyDevicesTimelineFr";
    EditDevicesListAdapter adapter;
    List<XMDevice>         devices;
    /**
     * Loaded devices keyed by id, filled by DevicesLoadCallback; saveSequence reads each row's
     * original sequence and delay from here to decide whether it needs posting.
     */
    HashMap<String, XMDevice> devicesById;

    /**
     * Set by enableSave and cleared on a fresh load; it drives the save button, the cancel prompt
     * and isChanged, which the activity's back handling reads.
     */
    private boolean changed;

    private RetrofitFactory retrofitFactory;
    XSharedPreferencesManager sharedPreferencesManager;
    private View errorLayout;
    private Button saveButton;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Each step sends the head of its queue and then removes it; the reply arrives later, so by
     * then the head is already gone.
     */
    private List<XMDevice> devicesToSave;
    private List<String> idsToDelete;

    /**
     * Sends one delete request. A success, an error body (shown as a toast) or an outright failure
     * all move on to the next queued id, and an empty queue closes the screen. A 401 shows the
     * logged-out dialog and ends the chain, as does any reply that arrives while the fragment is
     * not resumed.
     */
    private void deleteDevice2(String id)
    {
        SpinnerUtil.showSpinner(requireActivity());

        final Account account = sharedPreferencesManager.getCurrentAccount();
        retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, DevicesResource.class).deleteDevice(id).enqueue(new XmCallback<XMDevice>()
        {
            @Override
            public void onResponse(final Response<XMDevice> response)
            {
                if (!isResumed())
                    return;

                if (response.isSuccessful() && (response.body() != null))
                {
                    XLog.logDebug(TAG, "Device deleted successfully");
                }
                else
                {
                    XRestError error = RetrofitUtils.parseRestError(response);
                    Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }

                deleteNext();
            }

            @Override
            public void onResponseUnauthorized(final Response<XMDevice> response)
            {
                if (!isResumed())
                    return;

                new LoggedOutDialog().show(sharedPreferencesManager.getCurrentAccount(), requireActivity());
            }

            @Override
            public void onFailure(Throwable t)
            {
                if (!isResumed())
                    return;

                Toast.makeText(requireActivity(), "Failed to delete device", Toast.LENGTH_SHORT).show();
                XLog.logDebug(TAG, t.getMessage());

                deleteNext();
            }

            private void deleteNext()
            {
                if (idsToDelete.size() > 0)
                {
                    deleteDevice2(idsToDelete.get(0));
                    idsToDelete.remove(0);
                }
                else
                {
                    popBackStack();
                }
            }
        });

    }

    /**
     * Posts one device with its new sequence and delay; as with deletes, an error or failure still
     * moves on, so one bad device does not stop the rest. Deletes start only once the save queue
     * has drained.
     */
    private void saveDevice(final XMDevice device)
    {
        SpinnerUtil.showSpinner(requireActivity());

        final Account account = sharedPreferencesManager.getCurrentAccount();
        retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, DevicesResource.class).postMyDevice(device).enqueue(new XmCallback<XMDevice>()
        {
            @Override
            public void onResponse(final Response<XMDevice> response)
            {
                if (!isResumed())
                    return;

                if (response.isSuccessful() && (response.body() != null))
                {
                    XLog.logDebug(TAG, "Device saved successfully");
                }
                else
                {
                    XRestError error = RetrofitUtils.parseRestError(response);
                    Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }

                saveNext();
            }

            @Override
            public void onResponseUnauthorized(final Response<XMDevice> response)
            {
                if (!isResumed())
                    return;

                new LoggedOutDialog().show(sharedPreferencesManager.getCurrentAccount(), requireActivity());
            }

            @Override
            public void onFailure(Throwable t)
            {
                if (!isResumed())
                    return;

                Toast.makeText(requireActivity(), "Failed to save device", Toast.LENGTH_SHORT).show();
                XLog.logDebug(TAG, t.getMessage());

                saveNext();
            }

            private void saveNext()
            {
                if (devicesToSave.size() > 0)
                {
                    saveDevice(devicesToSave.get(0));
                    devicesToSave.remove(0);
                }
                else
                {
                    deleteRemovedDevices();
                }
            }
        });
    }

    /**
     * Takes the adapter's removed ids as the delete queue; with none, the screen closes at once
     * without any request.
     */
    private void deleteRemovedDevices()
    {
        idsToDelete = adapter.getRemovedDeviceIds();
        if (idsToDelete.size() == 0)
        {
            popBackStack();
            return;
        }

        deleteDevice2(idsToDelete.get(0));
        idsToDelete.remove(0);
    }

    /**
     * Pops only when an entry exists; the activity adds this screen with addToBackStack, so that
     * is the usual case, and with no entry the screen stays open.
     */
    private void popBackStack()
    {
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1)
        {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Sequence numbers count devices from 1, and each device's delay is the sum of the delay rows
     * directly after it, up to the next device or the end of the list. Rows [A, 30, 15, B, C] give
     * A 1/45, B 2/0, C 3/0, and only devices whose pair differs from devicesById are queued. With
     * nothing queued, it goes straight to deletions.
     */
    private void saveSequence()
    {
        int delay;
        int sequence;

        devicesToSave = new ArrayList<>();
        List<EditDevicesListAdapter.EditDeviceObj> devices = adapter.getDevices();

        // Compute the new sequence/delay of each device and collect the changed ones
        sequence = 0;
        for (int i = 0; i < devices.size(); i++)
        {
            EditDevicesListAdapter.EditDeviceObj obj = devices.get(i);

            // Delays before the first device are skipped
            if ((sequence == 0) && !obj.isDevice)
                continue;

            // The copy is a fresh instance of the loaded device's own class, so the posted object
            // keeps its concrete subtype; only id, type, sequence, externally-owned flag and delay
            // are set on it.
            XMDevice existingDevice = devicesById.get(obj.deviceId);

            XMDevice device;
            try
            {
                device = existingDevice.getClass().newInstance();
            }
            catch (java.lang.InstantiationException | IllegalAccessException e)
            {
                XLog.logError(TAG, MiscUtil.getStackTraceString(e));
                device = null;
            }

            // If the copy cannot be made, the whole save stops here and nothing is sent.
            if (device == null)
            {
                return;
            }

            delay = 0;

            // Consumes the delay rows after this device by advancing i, so the outer loop lands
            // next on the following device; delay rows after the last device add to that device.
            while ((i < devices.size() - 1) && !devices.get(i + 1).isDevice)
            {
                delay += devices.get(i + 1).delay;
                i++;
            }

            // Enforce 5 digit integer limit
            if (delay > 99999)
                delay = 99999;

            sequence++;

            device.setId(obj.deviceId);
            device.setDeviceType(obj.deviceType);
            device.setSequence(sequence);
            device.setExternallyOwned(obj.externallyOwned);

            // If the delay is locked, use the stored value rather than the calculated value
            if (obj.locked)
            {
                device.setDelay(obj.delay);
            }
            else
            {
                device.setDelay(delay);
            }

            // Sequence and delay are compared with equals, so unchanged devices send no request.
            if (!device.getSequence().equals(existingDevice.getSequence()) || !device.getDelay().equals(existingDevice.getDelay()))
                devicesToSave.add(device);
        }

        if (devicesToSave.size() == 0)
        {
            deleteRemovedDevices();
        }
        else
        {
            saveDevice(devicesToSave.get(0));
            devicesToSave.remove(0);
        }
    }

    public boolean isChanged()
    {
        return this.changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setupViewModel(R.layout.dummy, DummyViewModel.class);

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The instance outlives configuration changes along with its adapter and loaded devices,
        // which onViewCreated reuses when the adapter is already set.
        setRetainInstance(true);

        QuabeLorApplication application = (QuabeLorApplication) requireActivity().getApplication();
        this.sharedPreferencesManager = application.getSharedPreferencesManager();
        this.retrofitFactory = application.getRetrofitFactory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears the host's items, including the activity's edit entry, and turns the bar into an
        // up-navigation bar with the host's drawer disabled.
        menu.clear();

        XNavDrawerActivity navDrawerActivity = (XNavDrawerActivity) requireActivity();
        navDrawerActivity.setDrawerEnabled(false);
        ActionBar ab = navDrawerActivity.getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.edit_timeline);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.edit_my_devices_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (adapter == null)
        {
            // Created only once, so a retained instance keeps its rows when the view is rebuilt.
            adapter = new EditDevicesListAdapter(requireActivity(), this, this);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        // Drag moves go through this callback to the adapter; startDrag lets a row begin a drag
        // from its handle.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                adapter.clearFocus();

                // The timeline has to start and end with a device
                ArrayList<EditDevicesListAdapter.EditDeviceObj> list = (ArrayList<EditDevicesListAdapter.EditDeviceObj>) adapter.getDevices();
                // Runs when a gesture ends, such as after a drop; an empty list shows no error.
                if (list.size() > 0 && (!list.get(0).isDevice || !list.get(list.size() - 1).isDevice))
                    errorLayout.setVisibility(View.VISIBLE);
                else
                    errorLayout.setVisibility(View.GONE);
            }
            // Returning false leaves the touch for the RecyclerView and the drag helper.
            return false;
        });

        errorLayout = view.findViewById(R.id.error_layout);

        saveButton = view.findViewById(R.id.button_save);
        saveButton.setOnClickListener((v) -> {
            saveSequence();
        });
        // Restores the button state from changed when the view is rebuilt.
        saveButton.setEnabled(changed);

        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener((v) -> {
            if (changed)
                showDiscardDialog();
            else
                popBackStack();
        });

        // Only a fresh creation loads from the server, asking for the current user's devices; the
        // reply goes to DevicesLoadCallback.
        if (savedInstanceState == null)
        {
            SpinnerUtil.showSpinner(requireActivity());

            String personId = sharedPreferencesManager.getCurrentUserUuid();

            final Account account = sharedPreferencesManager.getCurrentAccount();
            retrofitFactory.createRetrofit(getContext(), account, ResourcePath.MOBILE_API_VER_01, PeopleResource.class).getPeopleDevices(personId, "timeframes").enqueue(new DevicesLoadCallback(this));

            errorLayout.setVisibility(View.GONE);
            changed = false;
            saveButton.setEnabled(false);
        }
    }

    /**
     * Marks the screen as changed; saveButton must already be bound by onViewCreated.
     */
    public void enableSave()
    {
        changed = true;
        saveButton.setEnabled(true);
    }

    public void setErrorVisibility(int visibility)
    {
        errorLayout.setVisibility(visibility);
    }

    /**
     * Hands a row to the ItemTouchHelper built in onViewCreated, so this works only after the view
     * exists.
     */
    public void startDrag(RecyclerView.ViewHolder holder)
    {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Yes leaves the screen without saving and No keeps editing. Reached from cancel and from the
     * activity's back handling when isChanged is true.
     */
    public void showDiscardDialog()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), 0);
        builder.setTitle(getString(R.string.discard_changes_title));
        builder.setMessage(getString(R.string.edit_timeline_discard_changes_message));
        builder.setPositiveButton(R.string.cancel_response_yes, (DialogInterface dialog, int which) -> {
            popBackStack();
        }).setNegativeButton(R.string.cancel_response_no, (DialogInterface dialog, int which) -> {
            // no-op
        });
        builder.show();
    }


}
