// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.UserInfo), which no registry serves here.
// Written from the app's calls.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A chat user as the app describes it: id ("schoolId_uid"), nick name and portrait address.
 */
public class UserInfo {
    private final String userId;
    private final String name;
    private Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }
}
