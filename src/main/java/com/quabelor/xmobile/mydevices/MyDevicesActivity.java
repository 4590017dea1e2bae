/*
 * Hosts the device list and the timeline editor in one content frame and owns a single toolbar
 * edit item. On first start it shows the list. The editor is pushed onto the back stack from the
 * edit item, and back or up first lets a resumed screen with unsaved changes ask before leaving.
 * The person and site set through setPerson and setSite survive recreation in the saved state. The
 * edit item starts hidden: setEditMenuVisible shows it, and enableEditMode turns it into a grey
 * item that asks for an upgrade.
 */
package com.quabelor.xmobile.mydevices;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.model.XMSite;
import com.quabelor.xmobile.model.xm.XMPerson;
import com.quabelor.xmobile.mvvm.DummyViewModel;

import java.util.TimeZone;

import org.parceler.Parcels;

public class MyDevicesActivity extends XNavDrawerActivity<DummyBinding, DummyViewModel>
{
    /**
     * editing means the grey item is showing, so selecting it requests an upgrade instead of
     * opening the editor. editEnabled remembers whether the item is allowed at all, so
     * setOptionsMenuVisible can restore it.
     */
    private boolean editing;
    private boolean editEnabled;

    private MenuItem editMenuItem;
    private XMPerson person;
    private XMSite site;

    public void enableEditMode()
    {
        editMenuItem.setIcon(R.drawable.ic_edit_pencil_grey);
        editing = true;
    }

    @Override
    public int getTitleResId()
    {
        return R.string.xm_my_devices_title;
    }

    public String getPersonId()
    {
        return person != null ? person.getId() : null;
    }

    public XMPerson getPerson()
    {
        return person;
    }

    public String getPersonTimezone()
    {
        // Needs a person to be set; a null or empty zone falls back to the device's default zone
        // display name.
        return TextUtils.isEmpty(person.getTimezone()) ? TimeZone.getDefault().getDisplayName() : person.getTimezone();
    }

    /**
     * The edit item is greyed out (see enableEditMode), so tapping it asks for the upgrade instead
     * of opening the editor.
     */
    public void onDisabledEditSelected()
    {
        onUpgradeRequested();
    }

    public void setEditMenuVisible(boolean visible)
    {
        // Requires the menu to exist, since editMenuItem is set only in onCreateOptionsMenu.
        editEnabled = visible;

        editMenuItem.setVisible(visible);
    }

    @Override
    public void setOptionsMenuVisible(boolean mode)
    {
        super.setOptionsMenuVisible(mode);

        if (editMenuItem == null)
            return;

        // Shown only when editing is allowed and the options menu as a whole is visible; before
        // the menu exists there is nothing to update.
        editMenuItem.setVisible(editEnabled && mode);
    }

    public void setPerson(XMPerson person)
    {
        this.person = person;
    }

    public void setSite(XMSite site)
    {
        this.site = site;
    }

    @Override
    public void onBackPressed()
    {
        // Order matters: an open drawer closes first, and an empty back stack leaves the activity.
        // Otherwise, a resumed screen with unsaved changes gets to confirm before the default pop.
        if (closeDrawerIfOpen())
        {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            super.onBackPressed();
        }
        else
        {
            // Looks screens up by class simple name, the same form of tag the list and editor are
            // added with.
            Fragment deviceDetailFrag = getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getSimpleName());
            Fragment editDevicesFrag = getSupportFragmentManager().findFragmentByTag(EditMyDevicesTimelineFragment.class.getSimpleName());

            if ((deviceDetailFrag != null) && deviceDetailFrag.isResumed() && ((DeviceDetailFragment) deviceDetailFrag).hasUnsavedChanges())
            {
                ((DeviceDetailFragment) deviceDetailFrag).confirmDiscard();
            }
            else if ((editDevicesFrag != null) && editDevicesFrag.isResumed() && ((EditMyDevicesTimelineFragment) editDevicesFrag).isChanged())
            {
                ((EditMyDevicesTimelineFragment) editDevicesFrag).showDiscardDialog();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setupViewModel(R.layout.dummy, DummyViewModel.class);

        super.onCreate(savedInstanceState);
        ((QuabeLorApplication) this.getApplication()).trackEvent("XmViewMyDevices");

        if (savedInstanceState == null)
        {
            MyDevicesListFragment fragment = new MyDevicesListFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_content_frame, fragment, MyDevicesListFragment.class.getSimpleName());
            transaction.commit();
        }
        else
        {
            // The person is stored as a Parcelable, while the site goes through Parceler's wrap
            // and unwrap, under the same keys onSaveInstanceState writes.
            person = savedInstanceState.getParcelable("com.quabelor.xmobile.mydevices.PERSON.INFO");
            site = Parcels.unwrap(savedInstanceState.getParcelable("com.quabelor.xmobile.mydevices.SITE.INFO"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Id 1 is the value onOptionsItemSelected switches on. A new menu resets the item to
        // hidden and out of edit mode until setEditMenuVisible or enableEditMode runs again.
        editMenuItem = menu.add(0, 1, 0, getString(R.string.edit_timeline));
        editMenuItem.setIcon(R.drawable.ic_edit_pencil_white);
        editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        editing = false;
        editEnabled = false;
        editMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up acts like back only when something is on the back stack; otherwise it falls
                // to the base handling.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1)
                {
                    onBackPressed();
                    return true;
                }
                break;
            case 1:
                if (editing)
                    onDisabledEditSelected();
                else
                {
                    EditMyDevicesTimelineFragment fragment = new EditMyDevicesTimelineFragment();

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Tagged with the class simple name so onBackPressed can find it, and added to
                    // the back stack so back, up and the editor's own popBackStack return to the
                    // list.
                    transaction.replace(R.id.main_content_frame, fragment, EditMyDevicesTimelineFragment.class.getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                
                break;
        }

        // Both handled cases still reach the base handler, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable("com.quabelor.xmobile.mydevices.PERSON.INFO", person);
        outState.putParcelable("com.quabelor.xmobile.mydevices.SITE.INFO", Parcels.wrap(site));
    }
}
