package com.quabelor.xmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.grouptimeline.view.GroupTimelineFragment;

/**
 * Details of one group: hosts the group's on-call timeline (GroupTimelineFragment), which also
 * supplies the star, refresh and title. The id to exclude is handed on to the timeline.
 */
public class GroupDetailsFragment extends Fragment {

    private static final String ARG_GROUP_NAME = "com.quabelor.xmobile.GroupDetailsFragment.GroupName";
    private static final String ARG_GROUP_ID = "com.quabelor.xmobile.GroupDetailsFragment.GroupId";
    private static final String ARG_EXCLUDE_USER_ID = "com.quabelor.xmobile.GroupDetailsFragment.ExcludeUserId";

    public static GroupDetailsFragment newInstance(String groupName, String groupId, String excludeUserId) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_NAME, groupName);
        args.putString(ARG_GROUP_ID, groupId);
        args.putString(ARG_EXCLUDE_USER_ID, excludeUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.frame);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the timeline itself.
        if (savedInstanceState == null) {
            Bundle args = requireArguments();
            String groupName = args.getString(ARG_GROUP_NAME);
            GroupTimelineFragment timeline = GroupTimelineFragment.Companion.newInstance(
                    groupName != null ? groupName : "",
                    args.getString(ARG_GROUP_ID, ""),
                    args.getString(ARG_EXCLUDE_USER_ID));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame, timeline, GroupTimelineFragment.class.getSimpleName())
                    .commit();
        }
    }
}
