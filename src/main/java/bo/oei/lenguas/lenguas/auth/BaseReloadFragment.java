/*
 * Gives fragments shared handling for a loader view, a reload frame and request errors. Subclasses
 * call one of the setup methods on their root view so the fields point at the views with the
 * loader_layout, reload_frame and reload_image ids. Tapping the reload image detaches and
 * re-attaches the fragment. handleError sends an AuthException to the login screen through the
 * subclass's navigator and passes any other error to onGenericError, which shows the reload frame.
 * setNumberBadge styles a TextView as a numbered badge.
 */
package bo.oei.lenguas.lenguas.auth;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.exceptions.AuthException;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;

public abstract class BaseReloadFragment extends Fragment {

    /**
     * Null until a reload-frame setup method runs; showReloadFrame checks for null and then only
     * logs.
     */
    protected RelativeLayout reloadFrame;
    protected RelativeLayout loaderLayout;

    protected void setUpReloadFrame(View rootView) {
        reloadFrame = rootView.findViewById(R.id.reload_frame);
        ImageView reloadButton = rootView.findViewById(R.id.reload_image);
        reloadButton.setOnClickListener(this::onReloadClick);
    }

    protected void setUpReloadFrame2(View rootView) {
        setUpReloadFrame(rootView);
    }

    protected void initReloadFrame(View rootView) {
        setUpReloadFrame(rootView);
    }

    private void onReloadClick(View view) {
        refreshFragment();
    }

    protected void setUpLoader(View rootView) {
        loaderLayout = rootView.findViewById(R.id.loader_layout);
    }

    protected void initLoader(View rootView) {
        setUpLoader(rootView);
    }

    /** The loader and the reload frame together (the reload frame is shown on generic errors). */
    protected void setUpLoaderAndReloadFrame(View rootView) {
        setUpLoader(rootView);
        setUpReloadFrame(rootView);
    }

    /**
     * Every error is logged first, then handling stops if the fragment is no longer added, because
     * the toast needs getContext() and navigation needs a live host. Only AuthException leads to
     * "LoginContainerFragment"; every other error goes to onGenericError.
     */
    protected void handleError(Throwable error) {
        Log.w("TokenFragment", "handleError: error on request", error);
        if (!isAdded()) return;

        if (error instanceof AuthException) {
            Toast.makeText(getContext(), "Debes iniciar sesión nuevamente", Toast.LENGTH_SHORT).show();
            getFragmentNavigator().navigateTo("LoginContainerFragment");
        } else {
            onGenericError();
        }
    }

    private void showReloadFrame() {
        if (reloadFrame != null) {
            reloadFrame.setVisibility(View.VISIBLE);
        } else {
            Log.i("TokenFragment", "handleTokenError: It's was supposed to show a reload view, "
                    + "but mReloadFrame was not initialized. Try calling setUpReloadFrame() in onCreateView");
        }
    }

    /**
     * Default reaction to non-auth errors; subclasses can override it to react differently.
     */
    protected void onGenericError() {
        showReloadFrame();
    }

    /**
     * Each subclass supplies the navigator that handleError uses to reach the login screen.
     */
    protected abstract NavigationCallback getFragmentNavigator();

    // Detaches and re-attaches this fragment so its views are rebuilt
    private void refreshFragment() {
        // Does nothing when getActivity() is null.
        if (getActivity() == null) return;
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    protected void setNumberBadge(TextView view, int number) {
        view.setText(String.valueOf(number));
        // Numbers up to 3, including zero and negatives, get the ic_list_number drawable and white
        // text. For example, 3 shows a badge, while 4 shows plain text in the text_default color
        // with no background.
        if (number <= 3) {
            view.setBackground(getResources().getDrawable(R.drawable.ic_list_number));
            view.setTextColor(Color.WHITE);
        } else {
            // Resource id 0 clears a badge drawable left by an earlier call, which matters when
            // the same view later gets a larger number.
            view.setBackgroundResource(0);
            view.setTextColor(getResources().getColor(R.color.text_default));
        }
    }
}
