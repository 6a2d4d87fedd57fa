/*
 * A callback contract with one method for each outcome of a name prompt.
 */
package app.listener;

/**
 * Receives the result of the file name dialogs.
 */
public interface AudioListListener {

    void onCancel();

    void onEmptyName();

    void onInvalidName();

    void onNameConfirmed(String name, String path);
}
