/*
 * Builds the signed-in user's profile screen: a greeting, an email and alias line, an avatar, a
 * per-language score list, two social links, a sign-off button and a credits menu entry. On view
 * creation it reads cached user fields from the repository and fetches the user only when one of
 * them is empty. Scores are fetched every time, separately, on the io scheduler and delivered on
 * the main thread. The host activity must implement both StringCallback and NavigationCallback,
 * because onAttach casts the context to each. Every subscription goes into the injected
 * CompositeDisposable that onDetach clears, and result handlers check isAdded() or getActivity()
 * before touching views.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper.StringCallback;
import bo.oei.lenguas.lenguas.models.auth.Person;
import bo.oei.lenguas.lenguas.models.auth.UserSelf;
import bo.oei.lenguas.lenguas.models.game.LanguageScore;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import javax.inject.Inject;

/**
 * Extends BaseReloadFragment, whose handleError receives user-load failures and whose
 * getFragmentNavigator is overridden here to return the host's NavigationCallback.
 */
public class UserProfileFragment extends BaseReloadFragment {

    private static final String TAG = "UserProfileFragment";

    /**
     * Both injected fields are package-private, so UserProfileFragmentInjector can also assign
     * them directly without going through onAttach.
     */
    @Inject
    LenguasRepository repository;
    @Inject
    CompositeDisposable disposables;

    private RecyclerView scoresRecycler;
    private DotProgressBar scoresLoader;
    private TextView nameText;
    private TextView emailText;
    private ImageView profileImage;
    private DotProgressBar nameLoader;
    /**
     * Both hosts are the same attaching context, cast in onAttach; a host missing either interface
     * throws ClassCastException there.
     */
    private StringCallback titleHost;
    private NavigationCallback navigationHost;

    @Override
    public NavigationCallback getFragmentNavigator() {
        return navigationHost;
    }

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so repository and disposables are already set when
        // base-class attach code runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        this.titleHost = (StringCallback) context;
        this.navigationHost = (NavigationCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without setHasOptionsMenu(true), onCreateOptionsMenu and onOptionsItemSelected below are
        // never called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.user_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.nameText = view.findViewById(R.id.user_name_text_view);
        this.emailText = view.findViewById(R.id.user_email_text_view);
        this.profileImage = view.findViewById(R.id.user_profile_image);
        this.nameLoader = view.findViewById(R.id.user_name_loader);
        this.scoresLoader = view.findViewById(R.id.user_scores_loader);
        this.scoresRecycler = view.findViewById(R.id.user_scores_recycler);
        // Sets the host's title through the StringCallback each time the view is created.
        this.titleHost.onValueSelected("Perfil");

        // The view fields must be bound first, because both the cached path and the network path
        // write straight into them.
        showCachedProfile();
        loadScores();

        setUpSocialLinks(view);

        Button signOffButton = view.findViewById(R.id.user_sign_off_button);
        signOffButton.setOnClickListener(this::onSignOffClick);
    }

    private void onSignOffClick(View view) {
        signOff();
    }

    /**
     * Clears stored data in two steps, clearUserData and then logout through clearCachedUser,
     * before starting HomeActivity.
     */
    private void signOff() {
        this.repository.clearUserData();
        clearCachedUser();
        // Back to the home screen, closing the screens above it
        Intent homeIntent = new Intent(getContext(), HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    private void setUpSocialLinks(View view) {
        FrameLayout facebookButtonLayout = view.findViewById(R.id.facebook_button_layout);
        facebookButtonLayout.setOnClickListener(this::openFacebook);
        ImageView twitterButton = view.findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this::openTwitter);
    }

    private void openFacebook(View view) {
        Intent socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?example.page"));
        // The link opens with ACTION_VIEW in whichever app handles it, in a new task;
        // startActivity throws ActivityNotFoundException when no app can handle it.
        socialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(socialIntent);
    }

    private void openTwitter(View view) {
        Intent socialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_page"));
        socialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(socialIntent);
    }

    private void showCachedProfile() {
        // Nothing is shown or fetched while getActivity() returns null.
        if (this.getActivity() == null) return;
        String userName = this.repository.getUserName();
        String userEmail = this.repository.getUserEmail();
        String userUsername = this.repository.getUserUsername();
        // Any empty field sends the screen to the network. For example, a cached name and email
        // with an empty username still calls loadUserSelf, and the name loader stays visible until
        // showLoadComplete runs.
        if (userName.isEmpty() || userEmail.isEmpty() || userUsername.isEmpty()) {
            loadUserSelf();
        } else {
            // The greeting format takes one argument, and the alias format takes the email first
            // and the username second.
            this.nameText.setText(String.format(this.getResources().getString(R.string.user_profile_greet), userName));
            this.emailText.setText(String.format(this.getResources().getString(R.string.user_profile_alias), userEmail, userUsername));
            // The cached path builds the avatar URL from the stored username, and loadImage
            // receives this fragment plus two drawables.
            this.repository.loadImage(this.profileImage, this.repository.getAvatarUrl(userUsername), this, R.drawable.ic_hourglass_grey, R.drawable.ic_account_circle_blue_100_dp);
            this.nameText.setVisibility(View.VISIBLE);
            this.emailText.setVisibility(View.VISIBLE);
            this.nameLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Signing off reaches the repository twice: clearUserData in signOff, then logout here.
     */
    private void clearCachedUser() {
        this.repository.logout();
    }

    private void loadScores() {
        // Results arrive on the Android main thread. The subscription is kept in disposables, the
        // same collection onDetach calls clear() on.
        Disposable disposable = this.repository
                .getScores()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showScores,
                        this::onScoresError);
        // Adding the subscription to disposables lets onDetach cancel a request still in flight.
        this.disposables.add(disposable);
    }

    private void showScores(List<LanguageScore> scores) {
        final android.support.v4.app.FragmentActivity activity = this.getActivity();
        // The result can arrive after the fragment has left its activity; then nothing is shown
        // and the loader keeps its state.
        if (activity == null || !this.isAdded()) return;
        this.scoresLoader.setVisibility(View.GONE);
        ScoresAdapter scoresAdapter = new ScoresAdapter(scores);
        // canScrollVertically returns false, so this RecyclerView never scrolls vertically on its
        // own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Divider orientation follows the layout manager's getOrientation().
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        this.scoresRecycler.setLayoutManager(linearLayoutManager);
        this.scoresRecycler.addItemDecoration(itemDecoration);
        this.scoresRecycler.setAdapter(scoresAdapter);
        this.scoresRecycler.setVisibility(View.VISIBLE);
    }

    private void onScoresError(Throwable throwable) {
        Log.w(TAG, "scoresError: Error trying to get scores", throwable);
        // The error is logged even when isAdded() is false; only the loader is hidden, and the list
        // stays hidden.
        if (!this.isAdded()) return;
        this.scoresLoader.setVisibility(View.GONE);
    }

    private void loadUserSelf() {
        // toObservable turns the result into onNext followed by onComplete, so showUser fills the
        // texts first and showLoadComplete then reveals them. On error, onComplete never runs and
        // the name loader stays visible.
        Disposable disposable = this.repository
                .getUserSelf()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe((user) -> this.showUser(user),
                        (error) -> this.onLoadError(error),
                        () -> this.showLoadComplete());
        this.disposables.add(disposable);
    }

    /** A failed user load goes to the shared error handling (login again on an auth error). */
    private void onLoadError(Throwable throwable) {
        handleError(throwable);
    }

    /**
     * Builds the full name as first name, a space, then first surname; for example "Ana" and
     * "Quispe" give "Ana Quispe". Here the avatar URL comes from the alias, while the cached path
     * uses the stored username.
     */
    private void showUser(UserSelf user) {
        if (!isAdded()) return;
        Person person = user.getPerson();
        String fullName = person.getFirstName() + " " + person.getFirstSurname();
        String avatarUrl = repository.getAvatarUrl(user.getAlias());
        this.nameText.setText(String.format(this.getResources().getString(R.string.user_profile_greet), fullName));
        this.emailText.setText(String.format(this.getResources().getString(R.string.user_profile_alias), user.getEmail(), user.getAlias()));
        this.repository.loadImage(this.profileImage, avatarUrl, this, R.drawable.ic_hourglass_grey, R.drawable.ic_account_circle_blue_100_dp);
    }

    private void showLoadComplete() {
        // The views become visible only here, after completion, and never in showUser.
        if (!isAdded()) return;
        this.nameText.setVisibility(View.VISIBLE);
        this.emailText.setVisibility(View.VISIBLE);
        this.nameLoader.setVisibility(View.GONE);
    }

    /**
     * Keeps the given list as is, with no copy, and binds rows by position, so getItemCount is
     * that list's size.
     */
    private class ScoresAdapter extends RecyclerView.Adapter<ScoreViewHolder> {

        private final List<LanguageScore> scores;

        ScoresAdapter(List<LanguageScore> items) {
            this.scores = items;
        }

        @Override
        public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_score_item, parent, false);
            return new ScoreViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ScoreViewHolder holder, int position) {
            holder.bind(this.scores.get(position));
        }

        @Override
        public int getItemCount() {
            return this.scores.size();
        }
    }

    private class ScoreViewHolder extends RecyclerView.ViewHolder {

        private final ImageView languageImage;
        private final TextView pointsText;
        private final TextView languageText;
        private final ImageView petImage;

        ScoreViewHolder(View itemView) {
            super(itemView);
            this.languageImage = itemView.findViewById(R.id.score_language_image);
            this.languageText = itemView.findViewById(R.id.score_language_text);
            this.pointsText = itemView.findViewById(R.id.score_language_points);
            this.petImage = itemView.findViewById(R.id.score_pet_image);
        }

        /**
         * Rebinding a recycled holder overwrites the language image and text; bindPetInfo sets
         * both the pet image and the points text on either branch.
         */
        void bind(LanguageScore score) {
            // When getActivity() is null the holder keeps whatever a previous bind left in it.
            if (UserProfileFragment.this.getActivity() == null) return;
            // The language image passes the same hourglass drawable for both drawable arguments.
            UserProfileFragment.this.repository.loadImage(
                    this.languageImage,
                    score.getLanguageImage(),
                    UserProfileFragment.this,
                    R.drawable.ic_hourglass_grey,
                    R.drawable.ic_hourglass_grey
            );
            this.languageText.setText(score.getLanguage());

            bindPetInfo(score);
        }

        private void bindPetInfo(LanguageScore score) {
            // The placeholder is shown when any one of three checks fails. For example, a score
            // with 0 course points still shows it, even when both pet name and pet image are
            // present.
            if (score.getCoursePoints() == 0 || score.getPetName() == null || score.getPetImage() == null) {
                this.petImage.setImageResource(R.drawable.ic_pet_placeholder);
                this.pointsText.setText(R.string.user_language_points_empty);
            } else {
                UserProfileFragment.this.repository.loadImage(
                        this.petImage,
                        score.getPetImage(),
                        UserProfileFragment.this,
                        R.drawable.ic_pet_placeholder,
                        R.drawable.ic_pet_placeholder
                );
                // Format arguments go in this order: pet name, course points, correct count,
                // incorrect count. Html.fromHtml then renders any markup in the string resource.
                this.pointsText.setText(
                        Html.fromHtml(
                                String.format(
                                        UserProfileFragment.this.getResources().getString(R.string.user_language_points),
                                        score.getPetName(),
                                        score.getCoursePoints(),
                                        score.getCorrectas(),
                                        score.getIncorrectas()
                                )
                        )
                );
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the credits menu into the host's menu before the base class adds its own items.
        inflater.inflate(R.menu.credits_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the credits item with getFragmentManager() non-null triggers navigation; every item still reaches
        // super.
        if (item.getItemId() == R.id.action_credits &&
                this.getFragmentManager() != null) {
            navigationHost.navigateTo("CreditsFragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear() disposes every pending subscription but, unlike dispose(), leaves the
        // CompositeDisposable usable if the fragment attaches again.
        this.disposables.clear();
    }
}
