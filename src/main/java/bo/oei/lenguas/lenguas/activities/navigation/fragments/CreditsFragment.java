/*
 * Shows a credits screen whose four text entries are rendered from HTML string resources, and
 * tapping each one opens a web address in an external app. A button clears the repository's cache
 * on an IO thread and reports the outcome on the main thread through the repository's showMessage.
 * Injection happens in onAttach, and the subscriptions collected in the injected composite are
 * cleared in onDetach.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CreditsFragment extends Fragment {
    @Inject
    LenguasRepository repository;

    @Inject
    CompositeDisposable disposables;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that the repository and composite are set before
        // the view is built.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.credits_fragment, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDetach() {
        // Clearing before detaching disposes a cache clear that is still running, so its callbacks
        // cannot run after the fragment has left its activity.
        disposables.clear();
        super.onDetach();
    }

    private void bindViews(View root) {
        TextView developerView = root.findViewById(R.id.oei_cirrus);
        // The string resource is parsed as HTML, so any markup in it is shown as styled text
        // instead of raw tags.
        developerView.setText(Html.fromHtml(getResources().getString(R.string.oei_cirrus)));
        developerView.setOnClickListener(v -> openDeveloperSite(v));
        TextView webPageView = root.findViewById(R.id.oei_web_page);
        webPageView.setText(Html.fromHtml(getResources().getString(R.string.oei_web_page)));
        webPageView.setOnClickListener(view -> openWebPage(view));
        TextView partnerView = root.findViewById(R.id.oei_atenea);
        partnerView.setText(Html.fromHtml(getResources().getString(R.string.oei_atenea)));
        partnerView.setOnClickListener(v -> openPartnerSite(v));
        TextView freepikview = root.findViewById(R.id.oei_freepik);
        freepikview.setText(Html.fromHtml(getResources().getString(R.string.oei_freepik)));
        freepikview.setOnClickListener(v -> openFreepikSite(v));
        Button clearCache = root.findViewById(R.id.cache_clear_button);
        clearCache.setOnClickListener(view -> onClearCacheClick(view));
    }

    private void openDeveloperSite(View view) {
        openUrl("http://www.developer-studio.example");
    }

    private void openWebPage(View view) {
        openUrl("https://portal.example");
    }

    private void openPartnerSite(View view) {
        openUrl("http://www.partner-institute.example");
    }

    private void openFreepikSite(View view) {
        openUrl("https://www.freepik.com");
    }

    private void onClearCacheClick(View view) {
        clearCache();
    }

    private void clearCache() {
        // The cache is cleared on an IO thread; success and error callbacks both run on the main
        // thread.
        Disposable disposable = repository.clearCache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCacheCleared, this::showError);
        disposables.add(disposable);
    }

    private void onCacheCleared(Boolean cleared) throws Exception {
        // The Boolean result is ignored, so the same confirmation appears whether it is true or
        // false.
        repository.showMessage(R.string.clear_cache_confirmation);
    }

    private void showError(Throwable throwable) throws Exception {
        // Any failure produces the same retry message, and the exception itself is not inspected.
        repository.showMessage(R.string.error_retry);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is added to the browse intent; startActivity throws
        // ActivityNotFoundException if no installed app can handle the address.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
