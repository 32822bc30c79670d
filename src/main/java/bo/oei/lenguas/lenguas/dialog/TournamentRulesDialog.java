/*
 * Shows a tournament's rules in a full-window dialog built from a Tournament passed as JSON.
 * onCreateView parses the JSON with the injected gson and inflates the layout. onViewCreated then
 * finds the text views and calls setupContent, which fills the points and ranking text from the
 * tournament's category fields. The order matters: tournament and both text views must be set
 * before setupContent runs, and gson must be injected in onAttach before onCreateView.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;

import com.google.gson.Gson;

import dagger.android.support.AndroidSupportInjection;

public class TournamentRulesDialog extends DialogFragment {
    /**
     * Package-private so TournamentRulesDialogInjector can set it.
     */
    Gson gson;

    private Tournament tournament;
    private TextView pointsText;
    private TextView rankingText;

    public TournamentRulesDialog() {
        // Required empty public constructor
    }

    public static TournamentRulesDialog newInstance(String tournamentJson) {
        Bundle args = new Bundle();
        args.putString("json_tournament", tournamentJson);

        TournamentRulesDialog fragment = new TournamentRulesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get the tournament from json
        String json =
                BundleUtils.getStringOrDefault(getArguments(),
                        "json_tournament", "");
        // Parsed again each time the view is created, from the arguments stored by newInstance.
        tournament = gson.fromJson(json, Tournament.class);

        // Just inflate the main layout

        return inflater.inflate(R.layout.dialog_tournament_rules, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pointsText = (TextView) view.findViewById(R.id.rules_points);
        rankingText = (TextView) view.findViewById(R.id.rules_ranking_text);

        Button hintButton = (Button) view.findViewById(R.id.rules_button);
        hintButton.setOnClickListener(v -> onRulesClick(v));

        setupContent();
    }

    private void onRulesClick(View v) {
        dismiss();
    }

    private void setupContent() {
        setupPoints();
        setupRanking();
    }

    private void setupPoints() {
        // Setup the tries dynamically
        String type = tournament.getCatPrizeType();
        int tries;
        // A switch on a String compares with equals, so a null prize type throws
        // NullPointerException. For example, "ELIMINTR" gives 2 tries, and any unknown type gives
        // 3.
        switch (type) {
            case "FINAL":
                tries = 1;
                break;
            case "ELIMINTR":
                tries = 2;
                break;
            default:
                tries = 3;
        }
        // tries is passed twice: once to pick the plural form and once as the format argument, so
        // 1 and 2 can read differently.
        String triesText = getResources().getQuantityString(R.plurals.round_tries, tries, tries);

        // Setup the points: max points per card
        String pointsText = getString(R.string.tournament_rules_points);
        // The resource is a format string filled with the tries text and the card points.
        // Html.fromHtml then renders any markup it contains.
        Spanned pointsSpan =
                Html.fromHtml(String.format(pointsText, triesText,
                        tournament.getLessonCardPoints()));
        // this. is needed because the local String pointsText shadows the field.
        this.pointsText.setText(pointsSpan);
    }

    private void setupRanking() {
        // Create the text
        String result;
        // Only "PRIVADO" gets the private text alone. Every other level gets the academic text
        // plus a second line from buildPracticeText.
        if(tournament.getCatTournamentLevel().equals("PRIVADO")) {
            result = getResources().getString(R.string.tournament_rules_private);
        } else {
            result = getResources().getString(R.string.tournament_rules_academic);
            result += "\n" + buildPracticeText();
        }

        rankingText.setText(result);
    }

    private String buildPracticeText() {
        String result;
        // A type of "PRACTICA" picks the practice text, and any other value picks the tournament
        // text.
        if(tournament.getCatTournamentType().equals("PRACTICA")) {
            result = getString(R.string.tournament_rules_practice);
        } else {
            result = getString(R.string.tournament_rules_tournament);
        }
        return result;
    }

}
