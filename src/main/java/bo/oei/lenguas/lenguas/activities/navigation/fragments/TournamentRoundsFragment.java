/*
 * Shows one tournament's rounds. The tournament arrives as JSON in the arguments and is parsed
 * into a Tournament and three day-precision dates. Then the header, the optional CI prompt, the
 * prize banner and the days-left text are bound, and showReloadFrame loads the rounds: it fetches
 * them directly for an active user and otherwise sends an enroll request. onRoundsLoaded totals
 * the points, and displayRounds compares the server date with the start and end dates to set
 * tournamentState, which the round view holders read to decide which rounds can be tapped. Failed
 * requests go through onRoundsError to the API error screens or to handleError, and every
 * subscription is kept in disposables until onDestroy.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.activities.card.CardRoundActivity;
import bo.oei.lenguas.lenguas.exceptions.ApiErrorBodyException;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.GameModes;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.NavigationCallback;
import bo.oei.lenguas.lenguas.models.ApiErrorResponse;
import bo.oei.lenguas.lenguas.models.SuccessResponse;
import bo.oei.lenguas.lenguas.models.tournament.Round;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.models.tournament.TournamentEnrollRequest;
import bo.oei.lenguas.lenguas.models.tournament.UserCiRequest;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.auth.BaseReloadFragment;
import bo.oei.lenguas.lenguas.dialog.TournamentRulesDialog;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TournamentRoundsFragment extends BaseReloadFragment {

    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    private static final String TOURNAMENT_JSON = "tournamentJson";
    /**
     * Holds the subscriptions from showReloadFrame and submitCi so onDestroy can dispose them
     * together.
     */
    @Inject CompositeDisposable disposables;
    @Inject LenguasRepository repository;
    @Inject Gson gson;

    private FrameLayout prizeLayout;
    private RecyclerView roundsRecycler;
    private RelativeLayout roundsSoonLayout;
    private Button soonButton;
    private TextView selfScoreText;
    private TextView roundDatesText;
    private FloatingActionButton continueButton;
    private LinearLayout endedMessageLayout;
    private TextView errorText;
    private ConstraintLayout errorLayout;
    /**
     * The attached activity, cast in onAttach; round screens are started through it with request
     * code 5.
     */
    private NavigationHelper.ActivityResultCallback resultLauncher;
    /**
     * These three dates are set by parseDates, in this order, so a failed parse leaves the later
     * ones null; displayRounds checks all three before any comparison.
     */
    private Date tournamentStartDate;
    private Date tournamentEndDate;
    private Date serverDate;
    // 1: not started yet, 2: in progress, 3: ended
    private int tournamentState;
    private TextView rulesAction;
    private CoordinatorLayout coordinator;
    private Tournament tournament;
    private LinearLayout pointsErrorLayout;
    private RelativeLayout pointsHintLayout;
    private TextView practicePointsError;
    private TextView lessonPointsError;
    private ConstraintLayout ciLayout;
    private ImageView prizeImage;
    private TextView prizeText;
    private TextView prizeAction;
    private RelativeLayout practiceLayout;
    private ImageView errorImage;
    private Button errorButton;
    /**
     * The attached activity as a navigation callback; the base class receives it through
     * getFragmentNavigator, and the menu actions use it to swap fragments.
     */
    private NavigationCallback host;
    private ImageView roundIcon;

    /**
     * The tournament travels as a JSON string in the fragment arguments, which are kept when the
     * fragment is recreated, instead of through a field.
     */
    public static TournamentRoundsFragment newInstance(String tournamentJson) {
        Bundle args = new Bundle();
        args.putString(TOURNAMENT_JSON, tournamentJson);
        TournamentRoundsFragment tournamentRoundsFragment = new TournamentRoundsFragment();
        tournamentRoundsFragment.setArguments(args);
        return tournamentRoundsFragment;
    }

    @Override
    protected NavigationCallback getFragmentNavigator() {
        return host;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so disposables, repository and gson are set before
        // any later lifecycle callback uses them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // The context must implement NavigationCallback, ActivityResultCallback and
        // StringCallback; attaching to any other activity throws ClassCastException on these
        // casts.
        host = (NavigationCallback) context;
        resultLauncher = (NavigationHelper.ActivityResultCallback) context;
        NavigationHelper.StringCallback titleCallback = (NavigationHelper.StringCallback) context;
        String title = getResources().getString(R.string.round_title_bar);
        titleCallback.onValueSelected(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument becomes an empty string, so Gson always receives a non-null input
        // here.
        String tournamentJson = BundleUtils.getStringOrDefault(getArguments(), TOURNAMENT_JSON, "");
        try {
            tournament = gson.fromJson(tournamentJson, Tournament.class);
        } catch (Exception e) {
            // If Gson throws, the base view is returned, and parseDates and the options menu are
            // skipped.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Runs before the layout is inflated; when a date cannot be parsed, showInvalidTournament
        // shows a message and navigates back.
        parseDates();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.tournament_rounds_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinator = (CoordinatorLayout) view.findViewById(R.id.round_coordinator);
        // loaderLayout is a field of the base class; it must be assigned here before
        // showReloadFrame below makes it visible.
        loaderLayout = view.findViewById(R.id.loader_layout);
        endedMessageLayout = (LinearLayout) view.findViewById(R.id.tournament_ended_message);
        roundsRecycler = (RecyclerView) view.findViewById(R.id.rounds_recycler);
        selfScoreText = (TextView) view.findViewById(R.id.rounds_self_score);
        roundsSoonLayout = (RelativeLayout) view.findViewById(R.id.rounds_soon);
        soonButton = (Button) view.findViewById(R.id.round_soon_button);
        continueButton = (FloatingActionButton) view.findViewById(R.id.round_continue_button);
        roundIcon = (ImageView) view.findViewById(R.id.round_icon);
        roundDatesText = (TextView) view.findViewById(R.id.round_dates);
        rulesAction = (TextView) view.findViewById(R.id.round_rules_action);
        rulesAction.setOnClickListener(this::onRulesClick);
        errorLayout = (ConstraintLayout) view.findViewById(R.id.rounds_error);
        errorImage = (ImageView) view.findViewById(R.id.round_error_image);
        errorText = (TextView) view.findViewById(R.id.round_error_text);
        errorButton = (Button) view.findViewById(R.id.round_error_button);
        pointsHintLayout = (RelativeLayout) view.findViewById(R.id.round_points_hint_layout);
        practiceLayout = (RelativeLayout) view.findViewById(R.id.round_practice_layout);
        pointsErrorLayout = (LinearLayout) view.findViewById(R.id.round_points_error_layout);
        practicePointsError = (TextView) view.findViewById(R.id.practice_points_error);
        lessonPointsError = (TextView) view.findViewById(R.id.lesson_points_error);
        // Order matters: bindHeader needs roundIcon found above, setupCiButton must set ciLayout
        // before the CI dialog can close it, and showReloadFrame needs loaderLayout and
        // roundsRecycler.
        bindHeader(view);
        setUpReloadFrame2(view);
        setupCiButton(view);
        showReloadFrame();
        bindBanner(view);
        // bindDays writes roundDatesText first; if the tournament turns out not to have started,
        // showComingSoon overwrites it after the rounds load.
        bindDays();
    }

    private void onRulesClick(View view) {
        showRules();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tournaments_menu, menu);
        // Hides action_rounds; only the info and ranking items are handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_rounds).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return super.onOptionsItemSelected(item);
        // The tournament is serialized again so that the next fragment gets it in the same JSON
        // form this one received.
        String tournamentJson = gson.toJson(tournament);
        switch (item.getItemId()) {
            case R.id.action_info:
                TournamentDetailsFragment detailsFragment = TournamentDetailsFragment.newInstance(tournamentJson);
                host.replaceFragment(detailsFragment, "TournamentDetailsFrag");
                break;
            case R.id.action_ranking:
                TournamentRankingFragment fragment = TournamentRankingFragment.newInstance(tournamentJson);
                // The action bar is shown before the ranking fragment replaces this one.
                activity.getSupportActionBar().show();
                host.replaceFragment(fragment, "TournamentRankingFrag");
                break;
        }
        // The super result is returned even when one of the cases above handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending request, so a response that arrives late never reaches
        // views of a destroyed fragment.
        disposables.clear();
    }

    private void bindHeader(View view) {
        TextView tournamentTitle = (TextView) view.findViewById(R.id.rounds_title);
        tournamentTitle.setText(tournament.getName());
        TextView tournamentDescription = (TextView) view.findViewById(R.id.rounds_description);
        tournamentDescription.setText(tournament.getDescription());
        // Only the exact value "PRACTICA" gets the practice icon; any other type gets the
        // tournament icon.
        if(tournament.getCatTournamentType().equals("PRACTICA")) {
            roundIcon.setImageResource(R.drawable.icon_type_practice);
        } else {
            roundIcon.setImageResource(R.drawable.icon_type_tournament);
        }
    }

    private void setupCiButton(View view) {
        // When no CI is required, the layout stays hidden and ciLayout stays null; the CI dialog
        // can only be opened from the button set up past this check.
        if (!tournament.isRequireCi()) return;
        ciLayout = (ConstraintLayout) view.findViewById(R.id.tournament_ci_layout);
        Button ciButton = (Button) view.findViewById(R.id.tournament_ci_button);
        ciButton.setOnClickListener(this::onCiClick);
        ciLayout.setVisibility(View.VISIBLE);
    }

    private void onCiClick(View view) {
        showCiDialog();
    }

    private void parseDates() {
        try {
            // The pattern has no time part, so each parsed date is midnight of that day.
            // Comparisons later in the file are therefore by whole day, and a server date equal to
            // the start or end date compares as equal.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            tournamentStartDate = dateFormat.parse(tournament.getStartDate());
            tournamentEndDate = dateFormat.parse(tournament.getExpirationDate());
            serverDate = dateFormat.parse(tournament.getSystemDate());
        } catch (ParseException e) {
            Log.e("TournamentRoundFragment", "roundsResponse: ParseException Error on tournament dates", e);
            showInvalidTournament();
        } catch (Exception e) {
            Log.e("TournamentRoundFragment", "setTournamentDate: Unknown error trying to parse dates", e);
            showInvalidTournament();
        }
    }

    private void showCiDialog() {
        Activity activity = getActivity();
        if (activity == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The content view is passed as parent only so the dialog layout's parameters resolve;
        // attachToRoot is false and AlertDialog attaches the view.
        View view = inflater.inflate(R.layout.tournament_ci_dialog, (ViewGroup) activity.findViewById(android.R.id.content), false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.tournament_ci_button)
            .setIcon(R.drawable.ic_account_details_black)
            .setView(view)
            .setPositiveButton(R.string.tournament_ci_confirm, TournamentRoundsFragment::onCiPositiveClick)
            .setNegativeButton(R.string.dialog_cancel, TournamentRoundsFragment::onCiCancel)
        ;
        AlertDialog dialog = alertDialog.create();
        // The dialog's buttons exist only after show(), so the positive button is fetched after
        // this call.
        dialog.show();
        final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextInputEditText ciInput = (TextInputEditText) view.findViewById(R.id.tournament_ci_input);
        watchCiInput(ciInput, okButton, view);
        // Replacing the positive button's listener stops the dialog from dismissing itself on tap,
        // so it stays open while submitCi runs and can show an error.
        okButton.setOnClickListener((View v) -> {
            onCiConfirmClick(view, dialog, ciInput, v);
        });
        // The button starts disabled; watchCiInput enables it once the input passes its length
        // check.
        okButton.setEnabled(false);
    }

    private static void onCiCancel(DialogInterface dialogInterface, int i) {
        // cancel also dismisses the dialog.
        dialogInterface.cancel();
    }

    private void onCiConfirmClick(View view, AlertDialog dialog, TextInputEditText ciInput, View v) {
        submitCi(view, dialog, ciInput);
    }

    // The real handler is set on the button after the dialog is shown.
    private static void onCiPositiveClick(DialogInterface dialogInterface, int i) {
    }

    private void watchCiInput(TextInputEditText ciInput, Button okButton, View view) {
        final TextView error = (TextView) view.findViewById(R.id.tournament_ci_error);
        ciInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void afterTextChanged(Editable editable) {
                // Runs after every edit. More than 4 characters enables confirm, so 5 characters
                // enable it while 4 disable it and show the invalid message.
                if (editable.length() > 4) {
                    okButton.setEnabled(true);
                    error.setVisibility(View.INVISIBLE);
                } else {
                    okButton.setEnabled(false);
                    error.setText(R.string.tournament_ci_invalid);
                    error.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the progress bar and sends the typed CI. On success the dialog closes; on failure the
     * error text is shown and the progress bar is hidden, and the dialog stays open so the user
     * can try again.
     */
    private void submitCi(View view, AlertDialog dialog, TextInputEditText ciInput) {
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.tournament_ci_progress);
        progress.setVisibility(View.VISIBLE);
        String userCi = ciInput.getText().toString();
        UserCiRequest ciRequest = new UserCiRequest(userCi);
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because both handlers change views.
        Disposable request = repository.saveUserCi(ciRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((SuccessResponse response) -> this.onCiSaved(dialog, response),
               (Throwable e) -> this.onCiError(view, e));
        disposables.add(request);
    }

    /**
     * The response body is not read; any successful emission closes the dialog.
     */
    private void onCiSaved(AlertDialog dialog, SuccessResponse response) throws Exception {
        closeCiDialog(dialog);
    }

    private void onCiError(View view, Throwable throwable) throws Exception {
        showCiError(view);
    }

    private void closeCiDialog(AlertDialog dialog) {
        // Hides the CI prompt on this screen once the CI has been saved, then confirms with a
        // Snackbar on the coordinator.
        ciLayout.setVisibility(View.GONE);
        Snackbar.make(coordinator, R.string.tournament_ci_saved, Snackbar.LENGTH_LONG).show();
        dialog.dismiss();
    }

    private void showCiError(View view) {
        // view is the dialog's inflated content, not the fragment's root view.
        TextView error = (TextView) view.findViewById(R.id.tournament_ci_error);
        error.setText(R.string.tournament_ci_error);
        error.setVisibility(View.VISIBLE);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.tournament_ci_progress);
        progress.setVisibility(View.GONE);
    }

    public void showReloadFrame() {
        loaderLayout.setVisibility(View.VISIBLE);
        roundsRecycler.setVisibility(View.GONE);
        io.reactivex.Single<List<Round>> roundsRequest;
        // For an active user the rounds are fetched directly; otherwise the enroll request is sent
        // and its response is used as the round list. Both paths end in onRoundsLoaded or
        // onRoundsError.
        if (tournament.getUserActive()) {
            roundsRequest = repository.getTournamentRounds(tournament.getId());
        } else {
            TournamentEnrollRequest enrollRequest = new TournamentEnrollRequest(tournament.getId());
            roundsRequest = repository.enrollTournament(enrollRequest);
        }
        Disposable disposable = roundsRequest
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRoundsLoaded,
                this::onRoundsError);
        disposables.add(disposable);
    }

    /** Reloads the rounds; the host calls it when a round activity returns. */
    public void refreshRounds() {
        showReloadFrame();
    }

    /**
     * Hides the loader and the practice layout first. An ApiErrorBodyException that carries a body
     * goes to showApiError; any other failure, or one with a null body, goes to handleError.
     */
    private void onRoundsError(Throwable throwable) {
        loaderLayout.setVisibility(View.GONE);
        practiceLayout.setVisibility(View.GONE);

        if (throwable instanceof ApiErrorBodyException) {
            ApiErrorBodyException exception = (ApiErrorBodyException) throwable;
            if (exception.getErrorBody() != null) {
                showApiError(exception.getErrorBody());
                return;
            }
        }
        showErrorState(throwable);
    }

    private void showApiError(ApiErrorResponse<Map<String, String>> errorResponse) {
        errorLayout.setVisibility(View.VISIBLE);

        // 401 shows the unauthorized text and 403 is split by showForbidden. Any other code calls
        // the no-argument showErrorState, which hides the error layout made visible above and
        // shows the reload frame instead.
        switch(errorResponse.getError().getHttpCode()) {
            case 401:
                errorImage.setImageResource(R.drawable.ic_error_outline_24dp);
                errorText.setText(R.string.tournament_round_unauthorized);
                break;
            case 403:
                showForbidden(errorResponse);
                break;
            default:
                showErrorState();
        }

        // The error button calls goBack; it does not send the request again.
        errorButton.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        goBack();
    }

    private void showForbidden(ApiErrorResponse<Map<String, String>> errorResponse) {
        // A 403 whose message contains the lowercase text "admin" is treated as ended or
        // forbidden; any other 403 is read as unmet point requirements, using the detail map.
        if (errorResponse.getError().getMessage().contains("admin")) {
            showEndedOrForbidden();
        } else {
            showPointsRequirements(errorResponse.getError().getDetail());
        }
    }

    /**
     * Needs serverDate and tournamentEndDate already parsed by parseDates. The ended text is
     * chosen only when the server date is strictly after the end date.
     */
    private void showEndedOrForbidden() {
        // Both branches use the same warning image; only the text differs.
        if (serverDate.after(tournamentEndDate)) {
            errorImage.setImageResource(R.drawable.warning);
            errorText.setText(R.string.tournament_ended_message);
        } else {
            errorImage.setImageResource(R.drawable.warning);
            errorText.setText(R.string.tournament_round_forbidden);
        }
    }

    /**
     * For each key found in the detail map, the string resource receives the tournament's
     * requirement first and the reported value second, for example a lesson requirement of 100 and
     * a reported "40", and the result is rendered as HTML.
     */
    private void showPointsRequirements(Map<String, String> detail) {
        boolean somePoints = false;
        if (detail.containsKey("lesson_points")) {
            somePoints = true;
            String lessonPoints = detail.get("lesson_points");
            String errorString = String.format(getResources().getString(R.string.round_lesson_points_req), String.valueOf(tournament.getLessonPointsRequirement()), lessonPoints);
            Spanned lessonError = Html.fromHtml(errorString);
            lessonPointsError.setText(lessonError);
        }
        if (detail.containsKey("practice_points")) {
            somePoints = true;
            String practicePoints = detail.get("practice_points");
            String errorString = String.format(getResources().getString(R.string.round_practice_points_req), String.valueOf(tournament.getPracticePointsRequirement()), practicePoints);
            Spanned practiceError = Html.fromHtml(errorString);
            practicePointsError.setText(practiceError);
        }
        // A 403 whose detail map has neither points key falls back to the reload frame.
        if (!somePoints) {
            showErrorState();
            return;
        }
        pointsErrorLayout.setVisibility(View.VISIBLE);
        // The error image is made invisible, not gone, so it keeps its space while the points text
        // is shown.
        errorImage.setVisibility(View.INVISIBLE);
        pointsHintLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        // reloadFrame belongs to the base class; the API error layout is hidden so that only one
        // error view shows.
        reloadFrame.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /** A failed request: handleError shows the reload frame, or the login when the session has expired. */
    private void showErrorState(Throwable throwable) {
        handleError(throwable);
    }

    private void onRoundsLoaded(List<Round> rounds) {
        // The response can arrive after the fragment has been removed; getResources and getString
        // below need it attached.
        if(!isAdded()) return;

        int sumPoints = 0;
        // Sums the points of all rounds; for example, rounds with 10, 0 and 25 points give 35.
        for (Round round : rounds) {
            sumPoints += round.getPoints();
        }
        // With no points yet, a 3-second tooltip points the user to the rules.
        if(sumPoints == 0){
            NavigationHelper.showTooltip(getActivity(), this.rulesAction, getString(R.string.round_rules_hint), it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 3000, true);
        }

        String tournamentScore = getResources().getString(R.string.tournament_user_score);
        String score = String.format(tournamentScore, sumPoints);
        selfScoreText.setText(Html.fromHtml(score));
        loaderLayout.setVisibility(View.GONE);
        roundsRecycler.setVisibility(View.VISIBLE);
        displayRounds(rounds);
    }

    private void displayRounds(List<Round> rounds) {
        // parseDates leaves these null when parsing fails. Without this check the date
        // comparisons below would throw, so an unparsable tournament sends the user back instead.
        if(!(tournamentStartDate != null && tournamentEndDate != null && serverDate != null)) {
            showInvalidTournament();
            return;
        }
        // Before the start day, state is 1 and only the coming-soon layout is shown. From the
        // start day through the end day inclusive, state is 2 and the grid is built. After the end
        // day, state is 3 and the grid is built together with the ended message. With all three
        // dates non-null, exactly one branch runs.
        if (serverDate.before(tournamentStartDate)) {
            this.tournamentState = 1;
            showComingSoon();
        } else if ((serverDate.after(tournamentStartDate) || tournamentStartDate.equals(serverDate)) && (serverDate.before(tournamentEndDate) || tournamentEndDate.equals(serverDate))) {
            this.tournamentState = 2;
            setupRoundsList(rounds);
        } else if (serverDate.after(tournamentEndDate)) {
            this.tournamentState = 3;
            setupRoundsList(rounds);
            endedMessageLayout.setVisibility(View.VISIBLE);
        }
        // Called for every state, but highlightCurrentRound does nothing unless state is 2.
        highlightCurrentRound(rounds);
    }

    private void highlightCurrentRound(List<Round> rounds) {
        if (tournamentState != 2) return;
        // These are the two identifiers that startRoundCard stores through saveLastRound. A round
        // matches only when both are equal, and only the first match gets the continue button.
        int lastIdRound = repository.getLastIdRound();
        int lastRoundId = repository.getLastRoundId();
        // Hidden before the search, so the button stays hidden after a reload that finds no
        // matching round.
        continueButton.setVisibility(View.GONE);
        for (Round r : rounds) {
            if (r.getId() == lastRoundId && r.getIdRound() == lastIdRound) {
                bindContinue(r);
                break;
            }
        }
    }

    private void bindContinue(Round round) {
        continueButton.setVisibility(View.VISIBLE);
        NavigationHelper.showTooltip(getActivity(), continueButton, getResources().getString(R.string.round_continue_text), it.sephiroth.android.library.tooltip.Tooltip.Gravity.RIGHT, 15000, false);
        continueButton.setOnClickListener((View view) -> {
            onContinueClick(round, view);
        });
    }

    private void onContinueClick(Round round, View view) {
        // Differs from startRoundCard in passing true to createIntent and in not saving the last
        // round; both use request code 5.
        String roundJson = gson.toJson(round);
        String tournamentJson = gson.toJson(tournament);
        Intent intent = CardRoundActivity.createIntent(getActivity(), roundJson, tournamentJson, true);
        resultLauncher.launchForResult(intent, 5);
    }

    private void showComingSoon() {
        roundsSoonLayout.setVisibility(View.VISIBLE);
        // The start date is shown as day/month/year, not in the yyyy-MM-dd form it was parsed
        // from.
        String startDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tournamentStartDate);
        String comingSoon = String.format(getResources().getString(R.string.tournament_coming_soon), startDate);
        roundDatesText.setText(comingSoon);
        soonButton.setOnClickListener(this::onComingSoonClick);
    }

    private void onComingSoonClick(View view) {
        goBack();
    }

    private void setupRoundsList(List<Round> rounds) {
        // Returns early while detached, because the grid needs the activity as its context.
        if (getActivity() == null) return;
        int spanCount = getResources().getInteger(R.integer.round_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount) {
            // The grid never scrolls vertically by itself.
            @Override public boolean canScrollVertically() { return false; }
        };
        roundsRecycler.setLayoutManager(layoutManager);
        RoundsAdapter adapter = new RoundsAdapter(rounds);
        roundsRecycler.setAdapter(adapter);
    }

    private void showInvalidTournament() {
        // The message is shown through the repository, so it is not tied to this fragment's views,
        // which goBack is about to remove.
        repository.showMessage(R.string.tournament_invalid);
        goBack();
    }

    private void showRules() {
        String json = gson.toJson(tournament);
        TournamentRulesDialog.newInstance(json)
                .show(getFragmentManager(), "TournamentRules");
    }

    private void bindDays() {
        String status = tournament.getStatus();
        // For a tournament with status "previous", the days-left text is hidden and no dates are
        // parsed.
        if(status.equals("previous")) {
            roundDatesText.setVisibility(View.GONE);
            return;
        }
        // Any parsing or other failure only hides the days text; the rest of the screen is
        // unaffected.
        try {
            computeDaysLeft();
        } catch (ParseException e) {
            roundDatesText.setVisibility(View.GONE);
            Log.w("TournamentRoundFragment", "setTournamentDays: parsing error", e);
        } catch (Exception e) {
            roundDatesText.setVisibility(View.GONE);
            Log.w("TournamentRoundFragment", "setTournamentDate: Unknown error trying to parse dates", e);
        }
    }

    private void computeDaysLeft() throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date systemDate = dateFormat.parse(tournament.getSystemDate());
        Date expirationDate = dateFormat.parse(tournament.getExpirationDate());
        long diff = expirationDate.getTime() - systemDate.getTime();
        // The + 1 counts the expiration day itself. An expiration 3 days after the system date
        // gives 3 + 1 = 4 days left; the same day gives 0 + 1 = 1, which shows the last-day text
        // in red; one day before gives -1 + 1 = 0, which hides the text.
        long days = TimeUnit.MILLISECONDS.toDays(diff) + 1;
        if(days > 1) {
            String daysLeft = String.format(getString(R.string.round_days_left), days);
            roundDatesText.setText(daysLeft);
        } else if(days == 1) {
            roundDatesText.setText(R.string.round_last_day);
            roundDatesText.setTextColor(getResources().getColor(R.color.notification_red));
        } else {
            roundDatesText.setVisibility(View.GONE);
        }
    }

    private void bindBanner(View view) {
        String banner = tournament.getBanner();
        // Without a banner, the prize views are never looked up and their fields stay null; only
        // the listeners set below use them.
        if(banner == null || banner.isEmpty()) return;
        findPrizeViews(view);
        prizeAction.setVisibility(View.VISIBLE);
        prizeAction.setOnClickListener(this::onPrizeActionClick);
        prizeLayout.setOnClickListener(this::onPrizeLayoutClick);
        prizeText.setText(tournament.getPrize());
    }

    private void onPrizeActionClick(View view) {
        showPrize();
    }

    private void onPrizeLayoutClick(View view) {
        hidePrize();
    }

    private void findPrizeViews(View view) {
        prizeLayout = (FrameLayout) view.findViewById(R.id.round_prize_layout);
        prizeAction = (TextView) view.findViewById(R.id.round_prize_action);
        prizeImage = (ImageView) view.findViewById(R.id.round_prize_image);
        prizeText = (TextView) view.findViewById(R.id.round_prize_text);
    }

    private void showPrize() {
        // The banner image is loaded only when the prize is opened, not when the fragment is
        // bound.
        repository.loadImage(prizeImage, tournament.getBanner(), this,
                R.drawable.ic_oei_logo, R.drawable.tournament_banner);
        prizeLayout.setVisibility(View.VISIBLE);
        // Fades in from the layout's current alpha, which hidePrize leaves at 0, so opening the
        // prize again fades in each time.
        prizeLayout.animate().alpha(1.0f).setDuration(300).start();
    }

    private void hidePrize() {
        // Fades out over 300 ms, and the end action then sets the layout to GONE so it no longer
        // takes clicks.
        prizeLayout.animate()
            .alpha(0.0f)
            .setDuration(300)
            .withEndAction(this::onPrizeHidden)
            .start();
    }

    private void onPrizeHidden() {
        prizeLayout.setVisibility(View.GONE);
    }

    private void goBack() {
        // Back navigation goes through the activity; when detached, nothing happens.
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /**
     * Keeps the list it is given and labels rounds from 1 in list order.
     */
    private class RoundsAdapter extends RecyclerView.Adapter<RoundViewHolder> {
        private final List<Round> rounds;

        RoundsAdapter(List<Round> rounds) {
            this.rounds = rounds;
        }

        @Override public RoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.tournament_round_item, parent, false);
            return new RoundViewHolder(view);
        }

        @Override public void onBindViewHolder(RoundViewHolder holder, int position) {
            holder.bind(rounds.get(position), position + 1);
        }

        @Override public int getItemCount() {
            return rounds.size();
        }
    }

    private class RoundViewHolder extends RecyclerView.ViewHolder {
        private final ImageView roundImage;
        private final TextView roundNumber;
        private final TextView roundPoints;
        private final TextView roundAction;
        private final LinearLayout attemptsLayout;
        private final View actionView;

        private RoundViewHolder(View itemView) {
            super(itemView);
            roundImage = (ImageView) itemView.findViewById(R.id.round_image);
            roundNumber = (TextView) itemView.findViewById(R.id.round_number);
            roundPoints = (TextView) itemView.findViewById(R.id.round_points);
            roundAction = (TextView) itemView.findViewById(R.id.round_action);
            attemptsLayout = (LinearLayout) itemView.findViewById(R.id.round_attemtps_layout);
            actionView = itemView.findViewById(R.id.round_action_view);
        }

        private void bind(Round round, int index) {
            updateStyle(round);
            roundPoints.setText(String.format(getResources().getString(R.string.round_points), round.getPoints()));
            roundNumber.setText(String.format(getResources().getString(R.string.round_number), index));
            bindAction(round);
            renderAttempts(round);
            bindClick(round);
        }

        private void updateStyle(Round round) {
            // A round counts as empty while its points are below the maximum and its attempts
            // differ from the maximum. For example, 5 of 10 points after 1 of 3 attempts is blue
            // and empty; reaching 10 points, or using all 3 attempts, makes it gold and finished.
            boolean empty = round.getPoints() < round.getMaxPoints() && round.getAttempts() != round.getMaxAttempts();
            if(empty) {
                roundImage.setImageResource(R.drawable.icon_round_empty);
                actionView.setBackground(getResources().getDrawable(R.drawable.gradient_middle_blue));
            } else {
                roundImage.setImageResource(R.drawable.icon_round_finish);
                actionView.setBackground(getResources().getDrawable(R.drawable.gradient_middle_gold));
            }
        }

        private void bindAction(Round round) {
            // Reads the outer dates, which displayRounds has already checked for null before
            // building the grid. After the end day the action is hidden; otherwise it reads
            // make-attempt while attempts remain and no-attempts when none remain.
            if(serverDate.after(tournamentEndDate)) {
                roundAction.setVisibility(View.GONE);
            } else if(round.getAttempts() < round.getMaxAttempts()) {
                roundAction.setText(getResources().getString(R.string.round_make_attempt));
                setTextColorRes(R.color.secondary_blue, roundAction);
            } else {
                roundAction.setText(getResources().getString(R.string.round_no_attempts));
                setTextColorRes(R.color.text_secondary, roundAction);
            }
        }

        private void setTextColorRes(int colorId, TextView textView) {
            int actionColor = ResourcesCompat.getColor(getResources(), colorId, null);
            textView.setTextColor(actionColor);
        }

        private void renderAttempts(Round round) {
            // Views are cleared first because view holders are recycled; otherwise the checks from
            // earlier binds would pile up.
            attemptsLayout.removeAllViews();
            // Filled checks for the attempts used, then outlined checks for those left; 1 of 3
            // gives one filled and two outlined. If attempts exceed the maximum, the second loop
            // adds nothing.
            for(int i = 0; i < round.getAttempts(); i++) {
                attemptsLayout.addView(createCheck(false));
            }
            for(int i = 0; i < round.getMaxAttempts() - round.getAttempts(); i++) {
                attemptsLayout.addView(createCheck(true));
            }
        }

        private ImageView createCheck(boolean outline) {
            ImageView check = new ImageView(getActivity());
            if(outline) {
                check.setImageResource(R.drawable.ic_check_outline_24dp);
            } else {
                check.setImageResource(R.drawable.ic_check_circle_24dp);
            }
            check.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.round_check_size),
                (int) getResources().getDimension(R.dimen.round_check_size)));
            return check;
        }

        private void bindClick(Round round) {
            // Only in state 2 are click listeners set: rounds with attempts left open the round
            // screen, and those without show a tooltip.
            if(tournamentState == 2 && round.getAttempts() < round.getMaxAttempts()) {
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The timestamp is taken when the item is bound, not when it is tapped, and is
                // written to the static GameModes.defaultMode.
                GameModes.defaultMode = dateFormat.format(date);
                roundImage.setOnClickListener((View view) -> {
                    onRoundClick(round, view);
                });
            } else if(tournamentState == 2 && round.getAttempts() >= round.getMaxAttempts()) {
                roundImage.setOnClickListener(this::onOutOfAttemptsClick);
            }
        }

        private void onRoundClick(Round round, View view) {
            startRoundCard(round);
        }

        private void onOutOfAttemptsClick(View view) {
            NavigationHelper.showTooltip(getActivity(), roundImage, getResources().getString(R.string.round_out_of_attempts), it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 5000, true);
        }

        private void startRoundCard(Round round) {
            if (getActivity() == null) return;
            // Hides the continue button and saves this round, so highlightCurrentRound finds it
            // when the rounds are reloaded after the round screen returns.
            continueButton.setVisibility(View.GONE);
            repository.saveLastRound(round.getIdRound(), round.getId());
            String roundJson = gson.toJson(round);
            String tournamentJson = gson.toJson(tournament);
            Intent intent = CardRoundActivity.createIntent(getActivity(), roundJson, tournamentJson, false);
            resultLauncher.launchForResult(intent, 5);
        }
    }

}
