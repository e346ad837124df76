// Stand-in for the Places SDK's com.google.android.libraries.places.api.net.PlacesClient (the type
// Places.createClient returns); the app calls none of its requests.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
