/*
 * Returns the fragment's Glide request manager as SvgRequestManager; the cast throws if Glide
 * returns another type.
 */
package bo.oei.lenguas.lenguas.helpers.svg;

import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

public final class SvgFragments {

    public static SvgRequestManager getRequestManager(Fragment fragment) {
        return (SvgRequestManager) Glide.with(fragment);
    }

}
