/*
 * Groups two single-method interfaces a host activity can implement: one lets a fragment set the
 * toolbar title, and the other lets it have the host start an activity for a result.
 */
package bo.oei.lenguas.lenguas.helpers.callbacks;

import android.content.Intent;

/**
 * What a fragment may ask of the activity hosting it, beyond NavigationCallback.
 */
public class HostCallbacks {

    /** Lets a fragment set the title shown in the host's toolbar. */
    public interface ToolbarHost {
        void setToolbarTitle(String title);
    }

    /** Lets a fragment have the host start an activity for a result under requestCode. */
    public interface ActivityResultCallback {
        void launchForResult(Intent intent, int requestCode);
    }
}
