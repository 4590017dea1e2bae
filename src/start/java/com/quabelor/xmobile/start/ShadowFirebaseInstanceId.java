package com.quabelor.xmobile.start;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part under Robolectric: Google Play services' Firebase instance-id service, which a phone provides
 * and this host lacks. It answers with this install's instance id and FCM registration token.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static final String INSTANCE_ID = "robolectric-instance-id";
    public static final String TOKEN = "robolectric-fcm-token";

    @Implementation
    protected String getToken(String senderId, String scope) {
        return TOKEN;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return INSTANCE_ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
