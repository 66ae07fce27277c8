// Stand-in for Google Play services' Person: the profile of the signed-in Google+ user.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getId();
}
