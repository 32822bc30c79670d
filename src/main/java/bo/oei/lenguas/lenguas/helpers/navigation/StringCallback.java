/*
 * Single-method callback through which a fragment passes one chosen string up to its host.
 */
package bo.oei.lenguas.lenguas.helpers.navigation;

/**
 * Lets a fragment hand a string (a toolbar title) to its host. NavigationHelper.StringCallback
 * extends it, so every host of that interface is one of these too.
 */
public interface StringCallback {
    void onValueSelected(String selection);
}
