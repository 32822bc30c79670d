/*
 * Runs the app's main screen: a bottom navigation bar whose tabs each clear the fragment back
 * stack and swap a fresh fragment into one container, plus screens and dialogs opened on request
 * by tag string. Opening a screen and loading the profile first check the connection, and whatever
 * was blocked is kept in retryAction so the no-internet dialog's retry can run it again. Results
 * of started activities are sent, by request code, to fragments looked up by their tags. On
 * creation it sends the Firebase token, then loads the user profile and asks for an update when
 * the profile reports its data as not updated. Every Rx subscription goes into one
 * CompositeDisposable, which is cleared in onPause.
 */
package bo.oei.lenguas.lenguas.activities.navigation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubCreateFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.CreditsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguageListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguagesListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LevelsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentHomeFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentRoundsFragment;
import bo.oei.lenguas.lenguas.activities.webwiew.UpdateProfileActivity;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.callbacks.HostCallbacks;
import bo.oei.lenguas.lenguas.listeners.ItemSelectionListener;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.models.auth.UserDeviceRequest;
import bo.oei.lenguas.lenguas.models.auth.UserSelf;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.auth.AuthFragment;
import bo.oei.lenguas.lenguas.dialog.NoInternetDialog;
import bo.oei.lenguas.lenguas.languages.LanguagesFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import dagger.android.DispatchingAndroidInjector;

import java.lang.reflect.Field;

/**
 * Hosts the bottom tabs; fragments are found later by tag string, so the tags passed to
 * showFragment and navigateTo must match the lookups in onItemSelected, onActivityResult and
 * onToggled.
 */
public class NavigationActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, ItemSelectionListener, NavigationHelper.BooleanCallback, NavigationHelper.StringCallback, NavigationHelper.ActionListener, NavigationHelper.ActivityResultCallback, NavigationCallback, HostCallbacks.ToolbarHost, HostCallbacks.ActivityResultCallback, dagger.android.support.HasSupportFragmentInjector{

    /**
     * Package-private, not private, so NavigationActivityInjector in this package can assign it.
     */
    LenguasRepository dataManager;
    DispatchingAndroidInjector<Fragment> fragmentInjector;
    private AlertDialog exitDialog = null;
    private AlertDialog updateDialog = null;
    /**
     * Holds the token and profile subscriptions; clearing it in onPause drops any result that has
     * not arrived yet.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    // What a missing connection stopped, run again by the no-internet dialog's retry button
    private Runnable retryAction;

    /**
     * Fragments attached to this activity get their Dagger injector from here.
     */
    @Override
    public dagger.android.AndroidInjector<Fragment> supportFragmentInjector() {return getFragmentInjector();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dagger needs injection before super.onCreate, because fragments restored inside
        // super.onCreate may already ask for supportFragmentInjector and the repository.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.navigation_activity);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(createNavigationListener());
        // Set after the listener is attached, so the listener runs and the learn tab's
        // LanguagesListFragment becomes the first screen.
        bottomNavigationView.setSelectedItemId(R.id.action_learn);
        bottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            // volver a seleccionar la misma tab no hace nada
        });
        // Makes every item keep its label and stay the same width, whatever the tab count.
        BottomNavigationHelper.disableShiftMode(bottomNavigationView);
        final FragmentManager manager = getSupportFragmentManager();
        // From here on every push or pop of the back stack refreshes the up arrow.
        manager.addOnBackStackChangedListener(this);
        updateBackArrow();
        fetchDeviceToken();
        loadUserProfile();
    }

    // visibilidad del boton up segun las entradas del backstack
    private void updateBackArrow() {
        if (getSupportActionBar() == null)
            return;
        final int backEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // The arrow shows only while entries exist; after a tab switch the count is 0, so it is
        // hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(backEntryCount > 0);
    }

    // fetch asynchronous para el device token on FCM
    private void fetchDeviceToken() {
        // The token is only fetched when the repository's hasDeviceToken returns true.
        if (! dataManager.hasDeviceToken())
            return;
        // Passing the activity ties the listener to its lifecycle, so no result is delivered after
        // it stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, this::onInstanceIdResult);
    }

    // guarda el token para el push in FCM
    private void onInstanceIdResult(com.google.firebase.iid.InstanceIdResult result) {
        sendDeviceToken(result.getToken());
    }

    // guarda el token del device FCM
    private void sendDeviceToken(final String token) {
        // The request runs on the IO scheduler and its result is handled on the main thread; both
        // outcomes only log.
        final io.reactivex.disposables.Disposable disposable = dataManager.registerDevice(new UserDeviceRequest(token)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(NavigationActivity::onDeviceTokenSaved, NavigationActivity::onDeviceTokenError);
        disposables.add(disposable);
    }

    // el token fue guardado on the server
    private static void onDeviceTokenSaved(final SuccessResponse response) throws Exception {
        Log.i("NavigationActivity", "saveDeviceToken: FCM token saved");
    }

    // checkSaveDeviceToken: error saving token
    private static void onDeviceTokenError(final Throwable error) throws Exception {
        Log.w("NavigationActivity", "checkSaveDeviceToken: error saving token", error);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The pop is asynchronous; the up arrow is updated later through onBackStackChanged.
        getSupportFragmentManager().popBackStack();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackStackChanged()
    {
        updateBackArrow();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener createNavigationListener() {
        return item -> selectNavigationItem(item);
    }

    /**
     * Returning true marks the item selected even for an id the switch does not handle, which then
     * shows nothing new.
     */
    private boolean selectNavigationItem (final MenuItem item) {
        // selección de una tab distinta
        switch (item.getItemId()) {
            case R.id.action_learn:
                showFragment(LanguagesListFragment.newInstance(), "LanguagesListFragment");
                break;
            case R.id.action_play:
                showFragment(LanguageListFragment.newInstance(), "PracticeListFragment");
                break;
            case R.id.action_clubs:
                showFragment(ClubsFragment.newInstance(), "ClubsFragment");
                break;
            case R.id.action_tournament:
                showFragment(new TournamentHomeFragment(), "TournamentHomeFragment");
                break;
        }
        return true;
    }

    /**
     * Each tab switch starts from a clean history, so back then reaches onKeyDown's exit dialog
     * instead of another tab's screens.
     */
    private void showFragment(final Fragment fragment, final String tag) {
        // limpia todo el backstack (1 = inclusive)
        final FragmentManager manger = getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry, not just the top one.
        manger.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // reemplazar el fragmento
        manger.beginTransaction().replace(R.id.fragment_container, fragment, tag).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disposables.clear();
    }

    public DispatchingAndroidInjector<Fragment> getFragmentInjector() {
        return fragmentInjector;
    }


    /** Métodos para muestreo de fragmentos */

    // muestra un fragmento o dialogo segun el tag
    @Override
    public void navigateTo(final String tag ) {
        //verificar conectividad de red
        FragmentManager manager = getSupportFragmentManager();
        // The retry is stored before the check so the no-internet dialog can repeat this exact
        // call, and cleared after a passing check so a later retry does not open the screen twice.
        retryAction = () -> navigateTo(tag);
        if (! NavigationHelper.checkConnection(this, manager))
            return;
        retryAction = null;

        // Dialog tags are shown over the current screen, the rest replace it via NavigationHelper;
        // a tag not listed does nothing after the connection check.
        switch (tag) {
            case "LanguageSelectDialog":
                LanguagesFragment.newInstance().show(manager, tag);
                break;
            case "LoginContainerFragment":
                AuthFragment.newInstance(false).show(manager, tag);
                break;
            case "ClubCreateFragment":
                NavigationHelper.replaceFragment(manager, new ClubCreateFragment(), tag);
                break;
            case "CreditsFragment":
                NavigationHelper.replaceFragment(manager, new CreditsFragment(), tag);
                break;
            case "NoConnectionFragment":
                NavigationHelper.replaceFragment(manager, new NoInternetDialog(), tag);
                break;
            case "LevelsFragment":
                NavigationHelper.replaceFragment(manager, new LevelsFragment(), tag);
                break;
        }
    }

    // reemplaza el fragmento actual
    @Override
    public void replaceFragment(final Fragment fragment, final String tag) {
        // verificar conectividad de red
        final FragmentManager manager = getSupportFragmentManager();
        // Same retry pattern as navigateTo, capturing the same fragment instance and tag.
        retryAction = () -> replaceFragment(fragment, tag);
        if (! NavigationHelper.checkConnection(this, manager))
            return;
        retryAction = null;
        // reemplazando fragmento y agregarlo a la cola
        NavigationHelper.replaceFragment(manager, fragment, tag);
    }

    @Override
    public void showProgress() { }

    @Override
    public void hideProgress() { }

    /**
     * Without an action bar the title is dropped silently.
     */
    @Override
    public void onValueSelected(final String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    public void setToolbarTitle(final String title) {
        onValueSelected(title);
    }

    @Override
    public void onItemSelected(final int languageId) {
        // hide the dialog fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Both lookups must find a fragment: the dialog opened by navigateTo under
        // LanguageSelectDialog, and the learn tab's fragment, which then enrolls with the id as a
        // string.
        final android.support.v4.app.DialogFragment languagesFragment = (android.support.v4.app.DialogFragment) fragmentManager.findFragmentByTag("LanguageSelectDialog");
        languagesFragment.dismiss();
        // go to new language view
        final LanguagesListFragment languagesListFragment = (LanguagesListFragment) fragmentManager.findFragmentByTag("LanguagesListFragment");
        languagesListFragment.enroll(String.valueOf(languageId));
    }

    @Override
    public void launchForResult(final Intent intent, final int requestCode) {
        // A null intent is ignored instead of starting anything.
        if (intent != null) {
            this.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each request code maps to the fragment that must refresh; a fragment not found or not
        // attached is skipped, and codes not listed do nothing.
        switch (requestCode) {
            case 3:
                // recargar los niveles
                final LevelsFragment levelsFragment = (LevelsFragment) getSupportFragmentManager().findFragmentByTag("LevelsFragment");
                if (levelsFragment != null && levelsFragment.isAdded())
                    levelsFragment.reloadLevels();
                break;
            // Unlike code 3, this also refreshes the level progress after reloading the levels.
            case 4:
                final LevelsFragment fragment = (LevelsFragment) getSupportFragmentManager().findFragmentByTag("LevelsFragment");
                if (fragment != null && fragment.isAdded()) {
                    fragment.reloadLevels();
                    fragment.refreshLevelProgress();
                }
                break;
            case 1:
            case 2:
                // si el alumno hizo la lección correctamente
                final boolean refreshRequested = data!= null && data.getBooleanExtra("bo.oei.lenguas.lenguas.activities.card.reload",false);
                if (resultCode == RESULT_OK && refreshRequested) {
                    // The current version goes back on the level update list, so its levels load again.
                    dataManager.queueLevelUpdate(dataManager.getVersionId());
                    // recargar la vista de lecciones
                    final LessonsFragment lessonsFragment = (LessonsFragment) getSupportFragmentManager().findFragmentByTag("LessonsFragment");
                    if (lessonsFragment != null && lessonsFragment.isVisible()) {
                        lessonsFragment.reloadLessons();
                    }
                }
                break;
            case 5:
                // The lookup uses the tag the rounds fragment was added under; a hidden or absent
                // fragment is left alone.
                final TournamentRoundsFragment tournamentRoundsFragment = (TournamentRoundsFragment) getSupportFragmentManager().findFragmentByTag("TournamentRoundFragment");
                if (tournamentRoundsFragment != null && tournamentRoundsFragment.isVisible())
                    tournamentRoundsFragment.refreshRounds();
                break;
        }
    }


    /**
     * The message dialogs opened over these screens (e.g. a club that cannot be left) only need
     * closing, which the dialog does itself.
     */
    @Override
    public void onInfoDialogClosed() {
    }

    @Override
    public void onDialogAction(final int code) {
    }

    // vuelve a intentar lo que la falta de conexión detuvo
    @Override
    public void onNoInternetRetry() {
        // The action is taken and cleared before it runs, so if the connection is still missing
        // the action can store itself again without being overwritten afterwards.
        final Runnable action = retryAction;
        retryAction = null;
        if (action != null)
            action.run();
    }

    /** Métodos para la Auth */

    @Override
    public void selectPosition(int position) {

    }

    @Override
    public void onToggled(final boolean refresh) {
        // The back press closes the current screen first; the clubs list is refreshed only when
        // asked and when it is still in the manager.
        onBackPressed();
        if (! refresh)
            return;
        // refrescar clubs
        final ClubsFragment clubsFragment = (ClubsFragment) getSupportFragmentManager().findFragmentByTag("ClubsFragment");
        if (clubsFragment != null)
            clubsFragment.refreshClubs();
    }

    @Override
    public void showAuthPage(final String url) {
        final FragmentManager manager = getSupportFragmentManager();
        // NavigationHelper chooses and shows the login screen for the given URL.
        NavigationHelper.showLoginFragmentFor(url, manager);
    }

    @Override
    public void onLoggedIn() {
        android.support.v4.app.DialogFragment container_auth = (android.support.v4.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("LoginContainerFragment");
        // The dismissed dialog is the one navigateTo opened under LoginContainerFragment; the
        // activity is then restarted with its own intent so every tab loads again as the logged-in
        // user.
        container_auth.dismiss();
        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        // Only at the root, with no back stack entries, does back ask for confirmation; otherwise
        // it pops normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (manager.getBackStackEntryCount() == 0)) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.out_icon)
                    .setTitle(R.string.title)
                    .setMessage(R.string.message)
                    .setNegativeButton(R.string.cancelar, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Closes this activity and all activities below it with the same
                            // affinity, not just this screen.
                            finishAffinity();
                        }
                    }).show();
            // Returning true consumes the key, so the activity stays open until the user confirms.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // carga el perfil del usuario
    private void loadUserProfile() {
        // Same retry pattern as navigateTo; on success the profile is handed to checkProfileUpdate
        // on the main thread.
        retryAction = this::loadUserProfile;
        if (! NavigationHelper.checkConnection(this, getSupportFragmentManager()))
            return;
        retryAction = null;
        final io.reactivex.disposables.Disposable disposable = dataManager.getUserSelf().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::checkProfileUpdate, NavigationActivity::onProfileLoadError);
        disposables.add(disposable);
    }

    // error al cargar el perfil del usuario
    private static void onProfileLoadError(final Throwable throwable) throws Exception {
        // A failed load only logs, so no update prompt is shown.
        Log.w("NavigationActivity","nada......................",throwable);
    }

    // check si el perfil ha sido actualizado
    private void checkProfileUpdate(final UserSelf userSelf) {
        if (userSelf == null)
            return;
        // The connection is checked again before acting on the profile, with this same profile
        // kept for the retry.
        retryAction = () -> checkProfileUpdate(userSelf);
        if (! NavigationHelper.checkConnection(this, getSupportFragmentManager()))
            return;
        retryAction = null;
        // Only when getDatosActualizados is false: user data is cleared, the profile's two values
        // are copied into GameModes' static fields, and the prompt opens.
        if (!userSelf.getDatosActualizados()) {
            dataManager.clearUserData();
            GameModes.lastMode = userSelf.getEncode();
            GameModes.pendingMode = userSelf.getEnlace();
            // dialogo para pedir actualizar el profile
            showUpdateProfileDialog();
        }
    }

    // dialogo para pedir actualizar el profile
    private void showUpdateProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
        final Intent intent = new Intent(NavigationActivity.this, UpdateProfileActivity.class);
        // Not cancelable, so the user must choose: Si opens UpdateProfileActivity, No just closes
        // the prompt.
        builder.setMessage("ACTUALIZA TUS DATOS")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // The dialog is kept in a field after it is shown.
        updateDialog = builder.create();
        updateDialog.show();
    }


    /**
     * Gestiona el menú de NavigationActivity
     */
    @SuppressLint("RestrictedApi")
    private static class BottomNavigationHelper
    {
        /**
         * Desactiva el shifting mode del menu de navegación mediante reflexión
         * @param view la barra de navegación
         */
        private static void disableShiftMode(final BottomNavigationView view) {
            // The menu view is expected as the bar's first child.
            android.support.design.internal.BottomNavigationMenuView menuView = (android.support.design.internal.BottomNavigationMenuView) view.getChildAt(0);
            try {
                // The private field is changed by reflection; if it is missing or inaccessible the
                // error is logged and the bar keeps its default shifting.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    android.support.design.internal.BottomNavigationItemView item = (android.support.design.internal.BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShifting(false);
                        // set once again checked value, so view will be updated
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }
}
