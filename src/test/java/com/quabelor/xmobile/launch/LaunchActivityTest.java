/*
 * Starts the app from its launcher with no account set up and checks where it settles: the
 * activity must be LoginActivityMvvm, and the fragment in the main content frame must be
 * ShowHostnameFragment.
 */
package com.quabelor.xmobile.launch;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm;
import com.quabelor.xmobile.login.mvvm.ShowHostnameFragment;
import com.quabelor.xmobile.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void withNoAccountTheLauncherEndsOnTheHostnameScreen() {
        Activity screen = AppDriver.launch(20_000);

        // The activity's class name is the failure message, so a failing run names the screen that
        // was actually reached.
        assertTrue(screen.getClass().getName(), screen instanceof LoginActivityMvvm);
        Fragment shown = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertTrue(String.valueOf(shown), shown instanceof ShowHostnameFragment);
    }
}
