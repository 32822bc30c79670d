/*
 * Email and password login page: the button clears old errors, checks that both fields are filled,
 * then sends the credentials through the repository while a dot progress bar shows. Success marks
 * repository updates pending and tells the host it is logged in. Failure re-enables the button and
 * shows a message, picked from the HTTP code and field details for credential errors or a network
 * message otherwise, tinting the fields at fault. The host must implement
 * NavigationHelper.ActionListener, which also handles the sign-up shortcut, and requests are kept
 * in a private composite disposed when the fragment detaches.
 */
package bo.oei.lenguas.lenguas.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.exceptions.CredentialException;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.ApiErrorData;
import bo.oei.lenguas.lenguas.models.ApiErrorResponse;
import bo.oei.lenguas.lenguas.models.auth.LoginData;
import bo.oei.lenguas.lenguas.models.auth.Token;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LoginFragment extends Fragment {
    /**
     * Choices for highlightFields: which input fields get the error tint.
     */
    private static final int FIELD_BOTH = 0;
    private static final int FIELD_PASSWORD = 1;
    private static final int FIELD_EMAIL = 2;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextInputEditText emailField;
    private TextInputEditText passwordField;
    private DotProgressBar loadingView;
    private TextView errorView;
    private Button loginButton;
    private NavigationHelper.ActionListener listener;
    @Inject
    LenguasRepository repository;

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener; the reference is
        // dropped in onDetach.
        this.listener = (NavigationHelper.ActionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.auth_login_fragment, container, false);
        // The forgot link is bound here, the other views in onViewCreated.
        bindForgotLink(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emailField = view.findViewById(R.id.login_email_edit_text);
        this.passwordField = view.findViewById(R.id.login_password_edit_text);
        this.loginButton = view.findViewById(R.id.login_button);
        this.loadingView = view.findViewById(R.id.login_loading_view);

        TextView signUpLink = view.findViewById(R.id.sign_up_shortcut);
        // The resource is parsed as HTML before display.
        signUpLink.setText(Html.fromHtml(getResources().getString(R.string.sign_up_shortcut)));
        signUpLink.setOnClickListener(this::onSignUpClick);

        this.errorView = view.findViewById(R.id.login_error_text_view);
        this.loginButton.setOnClickListener(this::onLoginClick);

    }

    private void onSignUpClick(View view) {
        this.listener.showAuthPage("sign_up");
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private void bindForgotLink(View view) {
        TextView loginForgotLink = view.findViewById(R.id.login_forgot);
        loginForgotLink.setText(Html.fromHtml(getResources().getString(R.string.login_forgot)));
        loginForgotLink.setOnClickListener(this::openForgotPage);
    }

    private void openForgotPage(View view) {
        // Opens the recovery page outside the app; NEW_TASK puts the viewer in its own task.
        Intent forgotIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#/container/forgot"));
        forgotIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(forgotIntent);
    }

    private void attemptLogin() {
        // The button is disabled first to block repeated submits; every validation failure and
        // every request error turn it back on, while success leaves it off.
        loginButton.setEnabled(false);
        String email = String.valueOf(this.emailField.getText());
        String password = String.valueOf(this.passwordField.getText());
        if (errorView.getVisibility() == TextView.VISIBLE) {
            this.errorView.setVisibility(TextView.GONE);
        }
        // The tint of a previous attempt is cleared with its message.
        this.emailField.getBackground().clearColorFilter();
        this.passwordField.getBackground().clearColorFilter();

        // validateInputs reads the fields again and shows its own message and tint on failure.
        if (!validateInputs()) {
            return;
        }

        // The progress bar appears only once input is valid; onLoginError hides it, onLoginSuccess
        // does not.
        this.loadingView.setVisibility(View.VISIBLE);

        LoginData data = new LoginData(email, password);
        Disposable requestDisposable = this.repository.login(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoginSuccess, this::onLoginError);

        this.disposables.add(requestDisposable);
    }

    private void onLoginSuccess(Token token) throws Exception {
        // Marks repository updates pending before notifying the host; the loading view and the
        // disabled button are left as they are.
        this.repository.markUpdatesPending();
        this.listener.onLoggedIn();
    }

    /**
     * Checks run in the order both empty, email empty, password empty, and stop at the first
     * match: email "" with password "x" shows login_wrong_email and tints only the email field.
     * Text is not trimmed, so a single space counts as filled.
     */
    private boolean validateInputs() {
        String email = String.valueOf(emailField.getText());
        String password = String.valueOf(passwordField.getText());

        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
            errorView.setVisibility(TextView.VISIBLE);
            errorView.setText(R.string.login_wrong_email_and_password);
            this.highlightFields(FIELD_BOTH);
            loginButton.setEnabled(true);
            return false;
        }

        if (TextUtils.isEmpty(email)) {
            errorView.setVisibility(TextView.VISIBLE);
            errorView.setText(R.string.login_wrong_email);
            this.highlightFields(FIELD_EMAIL);
            loginButton.setEnabled(true);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            errorView.setVisibility(TextView.VISIBLE);
            errorView.setText(R.string.login_ask_password);
            this.highlightFields(FIELD_PASSWORD);
            loginButton.setEnabled(true);
            return false;
        }

        return true;
    }

    private void onLoginError(Throwable error) {
        // Returns without touching views when isAdded() is false.
        if (!isAdded()) {
            return;
        }

        this.loadingView.setVisibility(View.GONE);
        this.loginButton.setEnabled(true);

        // Only a CredentialException carries a parsed API error; any other error is reported as a
        // network problem.
        if (error instanceof CredentialException) {
            this.onApiError(((CredentialException) error).getErrorResponse());
        } else {
            this.showNetworkError();
        }
    }

    /**
     * The detail object is cast without a check to a map from field name to messages; only its
     * keys are read.
     */
    private void onApiError(ApiErrorResponse<Map<String, String[]>> response) {
        if (!isAdded()) {
            return;
        }

        ApiErrorData error = response.getError();
        Map<String, String[]> detail = (Map<String, String[]>) error.getDetail();
        this.errorView.setVisibility(TextView.VISIBLE);
        // Any other code, or a 422 without detail, keeps this message.
        this.errorView.setText(R.string.login_unknow_error);

        // A 401 names no field, so both fields are tinted.
        if (error.getHttpCode() == 401) {
            this.errorView.setText(R.string.login_invalid_credentials);
            this.highlightFields(FIELD_BOTH);
            return;
        }

        // For a 422 the keys in detail pick the message: both "email" and "password" give the
        // combined one, a single key gives that field's message, and neither gives the
        // unknown-error text with both fields tinted.
        if (error.getHttpCode() == 422 && detail != null) {
            if (detail.containsKey("email") && detail.containsKey("password")) {
                this.errorView.setText(R.string.login_wrong_email_and_password);
                this.highlightFields(FIELD_BOTH);
            } else if (detail.containsKey("email")) {
                this.errorView.setText(R.string.login_wrong_email);
                this.highlightFields(FIELD_EMAIL);
            } else if (detail.containsKey("password")) {
                this.errorView.setText(R.string.login_ask_password);
                this.highlightFields(FIELD_PASSWORD);
            } else {
                this.errorView.setText(R.string.login_unknow_error);
                this.highlightFields(FIELD_BOTH);
            }
        }
    }

    /**
     * No field is tinted for a network failure.
     */
    private void showNetworkError() {
        this.errorView.setText(R.string.login_network_error);
        this.errorView.setVisibility(TextView.VISIBLE);
    }

    /**
     * Tints the chosen field backgrounds with the wrong_answer colour in SRC_ATOP mode;
     * attemptLogin clears the tint on the next try. A value other than the three constants does
     * nothing.
     */
    private void highlightFields(int which) {
        switch (which) {
            case FIELD_BOTH:
                emailField.getBackground().setColorFilter(this.getResources().getColor(R.color.wrong_answer), PorterDuff.Mode.SRC_ATOP);
                passwordField.getBackground().setColorFilter(this.getResources().getColor(R.color.wrong_answer), PorterDuff.Mode.SRC_ATOP);
                break;
            case FIELD_EMAIL:
                emailField.getBackground().setColorFilter(this.getResources().getColor(R.color.wrong_answer), PorterDuff.Mode.SRC_ATOP);
                break;
            case FIELD_PASSWORD:
                passwordField.getBackground().setColorFilter(this.getResources().getColor(R.color.wrong_answer), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // dispose, unlike clear, leaves the composite disposed, so a request added after this is
        // disposed at once.
        this.listener = null;
        this.disposables.dispose();
    }
}
