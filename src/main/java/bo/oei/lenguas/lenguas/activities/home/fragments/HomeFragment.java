/*
 * Pre-login home screen with two buttons and a rotatable background image. Taps are forwarded as
 * tags to the host's NavigationCallback. Start goes to navigation when logged in, otherwise to the
 * language picker; the login button asks for the login dialog. The chosen background index is
 * stored in the session so it survives new views, and a looping colour animation drives a gradient
 * behind the layout. While the user is logged out, each new view may first show a location
 * rationale dialog followed by the system permission prompt. A denial the system will no longer
 * ask about is stored so the prompt stops.
 */
package bo.oei.lenguas.lenguas.activities.home.fragments;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;

public class HomeFragment extends Fragment {

    /**
     * Valid indexes run from 0 to 4; imageIndex always points into this array.
     */
    private final int[] backgroundImages = new int[]{
            R.drawable.home_0,
            R.drawable.home_1,
            R.drawable.home_2,
            R.drawable.home_3,
            R.drawable.home_4,
    };
    /**
     * Read again from the session in each onCreateView; it decides where Start leads and whether
     * location is requested.
     */
    private boolean loggedIn = false;
    private int imageIndex;
    private ImageView backgroundView;
    private NavigationCallback listener;
    private ConstraintLayout rootLayout;
    /**
     * Created in onViewCreated and cancelled in onDestroyView.
     */
    private ValueAnimator colorAnimation;
    private AlertDialog rationaleDialog;

    @Inject
    Context context;
    @Inject
    LenguasRepository session;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, so session and context are set before
        // onCreateView reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // The host must implement NavigationCallback or this cast throws; HomeActivity does.
        listener = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_fragment, container, false);

        loggedIn = session.isLoggedIn();
        // A stored index at or above the array length resets to 0. Example: a stored 7 with five
        // images gives 0.
        imageIndex = session.getHomeImageIndex();
        if(imageIndex >= backgroundImages.length)
            imageIndex = 0;

        // Runs on each new view, so the rationale can come back on later visits until the
        // permission is granted, the user logs in, or a permanent denial is stored.
        requestLocationPermissionIfNeeded();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button startButton = view.findViewById(R.id.start_button);
        startButton.setOnClickListener(this::onStartClicked);
        Button loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this::onLoginClicked);
        backgroundView = view.findViewById(R.id.home_background);
        // imageIndex is already clamped here, because onCreateView runs before onViewCreated.
        backgroundView.setImageResource(backgroundImages[imageIndex]);
        ImageView logoImage = view.findViewById(R.id.logo_image_view);
        logoImage.setOnClickListener(this::onLogoClicked);

        rootLayout = view.findViewById(R.id.home_main_layout);
        // rootLayout has to be assigned first, because the gradient setup and every animation
        // frame set its background.
        setupBackgroundGradient();
    }

    private void onStartClicked(View v){
        openNextScreen();
    }

    private void onLoginClicked(View v){
        listener.navigateTo("LoginContainerFragment");
    }

    private void onLogoClicked(View v) { nextBackgroundImage(); }

    private void requestLocationPermissionIfNeeded() {

        //Ask only when not granted, not logged in and not denied for good before
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !loggedIn && !session.isLocationPermissionDenied()) {
            showLocationRationale();
        }
    }

    private void showLocationRationale(){

        // Leaves without a dialog when the fragment is not attached to an activity.
        if(getActivity() == null)
            return;

        rationaleDialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_location_request)
                .setTitle(R.string.home_request_location_title)
                .setPositiveButton(R.string.ok_button, this::onRationaleOk)
                .setOnCancelListener(this::onRationaleCancel)
                .show();
    }

    /**
     * Tapping OK and cancelling the dialog both lead to the system request; the rationale only
     * explains and never blocks the prompt.
     */
    private void onRationaleOk(DialogInterface dialogInterface, int i){
        requestLocationPermission();
    }

    private void onRationaleCancel(DialogInterface dialog){
        requestLocationPermission();
    }

    private void requestLocationPermission(){
        // requestPermissions on the fragment sends the answer to this fragment's
        // onRequestPermissionsResult, where code 100 is matched.
        requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case 100: {
                // An empty result array, as from an interrupted request, counts as a denial.
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt, so the denial is stored and requestLocationPermissionIfNeeded
                    // stops asking. A grant stores nothing because checkSelfPermission already
                    // covers it.
                    boolean deniedForGood = !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

                    if(deniedForGood) {
                        session.setLocationPermissionDenied();
                    }
                }
                break;
            }
        }
    }

    private void openNextScreen(){

        if (loggedIn)
            listener.navigateTo("NavigationActivity");
        else
            listener.navigateTo("LanguageSelectDialog");
    }

    private void nextBackgroundImage(){

        if(getActivity() == null)
            return;

        // The index steps forward and wraps at the end: 2 becomes 3, and 4 becomes 0.
        imageIndex = imageIndex == backgroundImages.length - 1 ? 0 : imageIndex + 1;
        backgroundView.setImageResource(backgroundImages[imageIndex]);

        // Storing the index lets the next view, even after a restart, open on the same image.
        session.setHomeImageIndex(imageIndex);
    }

    private void setupBackgroundGradient() {

        int color50 = getResources().getColor(R.color.blue_grey_100);
        int color200 = getResources().getColor(R.color.white);

        // With BOTTOM_TOP the first colour sits at the bottom; this is the starting state before
        // the first animation frame.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color50, color200});

        rootLayout.setBackground(gradient);

        startGradientAnimation(gradient);
    }

    private void startGradientAnimation(GradientDrawable gradient){

        int color50 = getResources().getColor(R.color.blue_grey_100);
        int color100 = getResources().getColor(R.color.blue_100);
        int color200 = getResources().getColor(R.color.teal_50);
        int defaultColor = getResources().getColor(R.color.white);

        // With BOTTOM_TOP the animated colour is at the bottom and white stays at the top. It runs
        // blue_grey_100, blue_100, teal_50 over 5000 ms, then reverses, until the view goes.
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), color50, color100, color200);
        colorAnimation.setDuration(5000);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.addUpdateListener(animation -> updateGradient(gradient, defaultColor, animation));

        colorAnimation.start();

    }

    /**
     * Each frame builds a new two-colour array: the animated bottom colour and white on top. The
     * cast works because ArgbEvaluator yields an Integer.
     */
    private void updateGradient(GradientDrawable gradient, int defaultColor, ValueAnimator animator){

        gradient.setColors(new int[]{(int) animator.getAnimatedValue(), defaultColor});
        rootLayout.setBackground(gradient);
    }

    // The animation and the prompt go with the view; a new view starts them again.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // colorAnimation is never null here, because onViewCreated always starts it. Cancelling
        // stops frames from updating the layout of a view that is gone.
        colorAnimation.cancel();
        if(rationaleDialog != null)
            rationaleDialog.dismiss();
    }

    // Drops the host callback
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
