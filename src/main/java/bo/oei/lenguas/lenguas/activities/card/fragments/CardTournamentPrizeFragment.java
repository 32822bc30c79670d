/*
 * Shows a tournament prize card. The argument JSON is parsed as a LessonCard, and that card's
 * first option dict word string holds a nested Tournament JSON, which is parsed a second time. The
 * view shows the banner or a default drawable, the prize text or a default string, and the
 * expiration date rewritten from year-month-day into day/month/year order. Tapping the banner
 * fades in a full-size overlay, and tapping the overlay fades it out. The prize button calls
 * finishRound on the host, which must implement LessonCallback.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.callbacks.LessonCallback;
import bo.oei.lenguas.lenguas.models.game.LessonCard;
import bo.oei.lenguas.lenguas.models.tournament.Tournament;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import dagger.android.support.AndroidSupportInjection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CardTournamentPrizeFragment extends Fragment {

    @Inject Gson gson;
    /**
     * Used only through loadImage, to draw the banner into both the small and the full-size image
     * views.
     */
    @Inject LenguasRepository imageLoader;
    /**
     * Set by the double parse in onCreateView. It stays null when that parse fails.
     */
    private Tournament tournament;

    private FrameLayout fullLayout;
    private ImageView prizeImage;
    private ImageView fullImageView;
    private TextView prizeText;
    private TextView fullTextView;
    private TextView dateText;
    private Button prizeButton;

    private LessonCallback listener;

    public static CardTournamentPrizeFragment newInstance(String jsonTournament) {
        Bundle args = new Bundle();
        args.putString("args_tournament", jsonTournament);

        CardTournamentPrizeFragment fragment = new CardTournamentPrizeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        listener = (LessonCallback) context;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            String jsonTournament = BundleUtils.getStringOrDefault(getArguments(), "args_tournament", "");
            // The empty-string default makes Gson return null, so getOptionDictWord1 then throws.
            // That exception, like malformed JSON at either level, lands in the catch below.
            LessonCard lessonCard = gson.fromJson(jsonTournament, LessonCard.class);
            String jsonDictWord = lessonCard.getOptionDictWord1();
            tournament = gson.fromJson(jsonDictWord, Tournament.class);
        } catch (Exception ex) {
            Log.w("CardTournamentPrize", "onCreateView: Error parsing tournament", ex);
            // On a parse failure the base Fragment view (null) is returned. With no view,
            // onViewCreated is not called, so the null tournament is never dereferenced there.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return inflater.inflate(R.layout.card_tournament_prize, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prizeText = view.findViewById(R.id.prize_text);
        prizeImage = view.findViewById(R.id.prize_image);
        dateText = view.findViewById(R.id.prize_date);
        fullLayout = view.findViewById(R.id.prize_full_layout);
        fullImageView = view.findViewById(R.id.prize_full_image);
        fullTextView = view.findViewById(R.id.prize_full_text);
        prizeButton = view.findViewById(R.id.prize_button);

        prizeButton.setOnClickListener(this::onPrizeButtonClick);

        bindPrize();
        setTournamentDate();
    }

    private void onPrizeButtonClick(View v) {
        listener.finishRound();
    }

    private void bindPrize() {
        // Only a non-empty banner goes through showBanner, which is the only place that sets the
        // click listeners. Without a banner, the full-size overlay cannot be opened.
        if (tournament.getBanner() != null && !tournament.getBanner().isEmpty()) {
            showBanner();
        } else {
            // Si no existe banner, mostrar uno por defecto.
            prizeImage.setImageResource(R.drawable.tournament_banner);
        }

        if (tournament.getPrize() != null && !tournament.getPrize().isEmpty()) {
            prizeText.setText(tournament.getPrize());
            // fullTextView gets the prize only when one exists. With the default text it keeps
            // whatever the layout holds.
            fullTextView.setText(tournament.getPrize());
        } else {
            prizeText.setText(R.string.tournament_prize_default);
        }
    }

    private void showBanner() {
        imageLoader.loadImage(
            prizeImage,
            tournament.getBanner(),
            this,
            R.drawable.ic_oei_logo,
            R.drawable.tournament_banner
        );

        prizeImage.setOnClickListener(this::onBannerClick);
        fullLayout.setOnClickListener(this::onFullLayoutClick);
    }

    private void onBannerClick(View v) {
        showFullImage();
    }

    private void onFullLayoutClick(View view) {
        hideFullImage();
    }

    private void showFullImage() {
        // The full-size view reloads the same banner URL with the same two drawables as the small
        // one.
        imageLoader.loadImage(
            fullImageView,
            tournament.getBanner(),
            this,
            R.drawable.ic_oei_logo,
            R.drawable.tournament_banner
        );

        // The prize button stays hidden while the overlay is shown; hideFullImage restores it
        // before fading out.
        prizeButton.setVisibility(View.INVISIBLE);
        fullLayout.setVisibility(View.VISIBLE);
        // The fade animates from the layout's current alpha to 1 over 300 ms. After a previous
        // hide, the alpha is 0, so each reopen fades in from transparent.
        fullLayout.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    private void hideFullImage() {
        prizeButton.setVisibility(View.VISIBLE);
        // The layout is set to GONE only in the end action, so it stays on screen until the 300 ms
        // fade-out completes.
        fullLayout.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(this::hideFullLayout)
                .start();
    }

    private void hideFullLayout() {
        fullLayout.setVisibility(View.GONE);
    }

    private void setTournamentDate() {
        try {
            // Locale.US fixes the digit and field parsing regardless of the device locale. A value
            // such as year-04-09 in yyyy-MM-dd becomes 09/04/year.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            String tournamentDate = outputDateFormat.format(inputDateFormat.parse(tournament.getExpirationDate()));
            String template = getResources().getString(R.string.tournament_prize_dates);
            // The string resource is passed through Html.fromHtml and toString to strip its
            // markup. It must contain one format specifier to receive the date.
            String htmlTemplate = Html.fromHtml(template).toString();

            dateText.setText(String.format(htmlTemplate, tournamentDate));
        } catch (ParseException ex) {
            dateText.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            dateText.setVisibility(View.INVISIBLE);
            Log.e("CardTournamentPrize", "setTournamentDate: Unknown error trying to parse dates", ex);
        }
    }
}
