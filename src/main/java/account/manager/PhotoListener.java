/*
 * Callback interface with one method for a loaded photo and one for a failure.
 */
package account.manager;

/**
 * Gets the user's photo address (stat 200), or the error message.
 */
public interface PhotoListener {
    void onPhotoLoaded(int stat, String url);

    void onPhotoError(String msg);
}
