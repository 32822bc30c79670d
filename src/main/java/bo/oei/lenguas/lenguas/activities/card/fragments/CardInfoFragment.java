/*
 * Shows one information card. It fetches a CardTintec by the card_id argument from the injected
 * repository on an IO thread, renders its body as HTML in the WebView, and hides the loading view
 * once the card is rendered. The host context must implement LessonCallback: the next button calls
 * its showSummary, and load failures go to its showDialog. Subscriptions are collected in the
 * injected CompositeDisposable and cleared in onDestroy. showHint runs a two-step tooltip tutorial
 * over the web view and then the next button.
 */
package bo.oei.lenguas.lenguas.activities.card.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.BundleUtils;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.helpers.callbacks.LessonCallback;
import bo.oei.lenguas.lenguas.models.game.CardTintec;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CardInfoFragment extends Fragment implements HintProvider {

    /**
     * Both fields are filled by AndroidSupportInjection.inject in onAttach, which runs before
     * onViewCreated starts the load that uses them.
     */
    @Inject LenguasRepository cardRepository;
    @Inject CompositeDisposable disposables;

    private RelativeLayout loadingView;
    private WebView webView;
    private Button nextButton;
    private LessonCallback listener;

    /**
     * The id is stored under "card_id". onViewCreated reads it back under the same key, so the two
     * must stay in sync.
     */
    public static CardInfoFragment newInstance(String cardId) {
        Bundle args = new Bundle();
        args.putString("card_id", cardId);

        CardInfoFragment fragment = new CardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement LessonCallback, so a
        // wrong host fails at attach time rather than later on a click.
        listener = (LessonCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_info_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.card_info_web_view);
        loadingView = view.findViewById(R.id.card_info_loading_view);
        nextButton = view.findViewById(R.id.card_info_next_button);

        // A missing argument falls back to "0", which is still passed to the repository as a
        // normal id.
        String cardId = BundleUtils.getStringOrDefault(getArguments(), "card_id", "0");
        loadCard(cardId);
    }

    private void loadCard(String cardId) {
        // The repository call runs on the io scheduler. Its result or error is delivered on the
        // main thread, which is required because showCard and showError touch views.
        Disposable disposable = cardRepository.getTintec(cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCard, this::showError);

        disposables.add(disposable);
    }

    private void showCard(CardTintec cardTintec) {
        // Results that arrive while isAdded() is false are dropped.
        if (!isAdded()) { return; }

        // The style rule is appended after the body, so it colors every h1 in the card regardless
        // of where the heading appears.
        String tintec = cardTintec.getBody() + "<style type=\"text/css\">h1 {color: #0277bd}</style>";
        webView.loadDataWithBaseURL(null, tintec, "text/html; charset=utf-8", "UTF-8", null);
        // The next button is wired only after a card has rendered, so taps during loading or after
        // an error do nothing.
        nextButton.setOnClickListener(this::onNextClick);
        loadingView.setVisibility(View.GONE);
    }

    private void onNextClick(View v) {
        listener.showSummary();
    }

    private void showError(Throwable throwable) {
        Log.e("CardTintecFragment", "tintecError: original error: ", throwable);

        // The error is always logged. The dialog is shown only when getActivity() is non-null and isAdded() is
        // true.
        if (getActivity() == null || !isAdded()) { return; }

        String title = getResources().getString(R.string.dialog_network_error);
        String message = getResources().getString(R.string.dialog_network_error_desc);
        listener.showDialog(title, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every pending subscription, so late results are not delivered to a
        // destroyed fragment.
        disposables.clear();
    }

    @Override
    public void showHint(Activity activity) {
        // The tooltip offsets are half of each view's width, measured at call time. Before layout,
        // both widths are 0.
        NavigationHelper.showTutorial(activity,
                NavigationHelper.buildTooltip(activity, webView,
                        R.string.card_hint_info_title,
                        R.string.card_hint_tintec_description,
                        webView.getWidth() / 2),
                NavigationHelper.buildTooltip(activity, nextButton,
                        R.string.card_hint_continue_title,
                        R.string.card_hint_continue_description,
                        nextButton.getWidth() / 2));
    }
}
