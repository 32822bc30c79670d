/*
 * Collects sign-up data, validates it on the main thread, sends a User through the repository and
 * reacts to the result. onViewCreated binds the views and installs the gender, login-link,
 * register-button and birth-date listeners. attemptRegister reads the shared field state (gender,
 * birthDate, requiredFields), stops at the first failed check and hands a valid User to
 * registerUser. The Rx result either tells the host the user is logged in or puts a message in
 * errorText, and onDetach drops the subscription.
 */
package bo.oei.lenguas.lenguas.auth;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.exceptions.CredentialException;
import bo.oei.lenguas.lenguas.helpers.navigation.NavigationHelper;
import bo.oei.lenguas.lenguas.models.ApiErrorData;
import bo.oei.lenguas.lenguas.models.ApiErrorResponse;
import bo.oei.lenguas.lenguas.models.auth.Token;
import bo.oei.lenguas.lenguas.models.auth.User;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.tsongkha.spinnerdatepicker.DatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registration form that checks every field locally before sending a User through dataManager. The
 * Context given to onAttach(Context) is cast to NavigationHelper.ActionListener, so a host that doesn't
 * implement it throws ClassCastException.
 */
public class RegisterFragment extends Fragment {

    /**
     * Package-private so RegisterFragmentInjector can assign it; it must be set before
     * registerUser runs.
     */
    LenguasRepository dataManager;

    private DotProgressBar loadingView;
    private TextView errorText;

    private Calendar birthDate;
    private TextInputEditText birthDayEditText;
    private TextInputEditText nameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText emailEditText;
    private TextInputEditText aliasEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText repeatPasswordEditText;
    private RadioGroup genderGroup;

    /**
     * An empty string means no gender radio button is checked, and attemptRegister treats that as
     * a missing field.
     */
    private String gender = "";
    /**
     * Built in onViewCreated. attemptRegister tints every empty entry, not just the first one.
     */
    private List<EditText> requiredFields;

    private NavigationHelper.ActionListener navigator;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so dataManager is filled before any later
        // lifecycle callback uses it.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
        navigator = (NavigationHelper.ActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.auth_register_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEditText = view.findViewById(R.id.sign_up_name_edit_text);
        lastNameEditText = view.findViewById(R.id.sign_up_last_edit_text);
        emailEditText = view.findViewById(R.id.sign_up_email_edit_text);
        aliasEditText = view.findViewById(R.id.sign_up_alias_edit_text);
        birthDayEditText = view.findViewById(R.id.sign_up_birth_day_edit_text);
        passwordEditText = view.findViewById(R.id.sign_up_password_edit_text);
        repeatPasswordEditText = view.findViewById(R.id.repeat_password_edit_text);
        genderGroup = view.findViewById(R.id.sign_up_gender);
        loadingView = view.findViewById(R.id.sign_up_loading_view);
        errorText = view.findViewById(R.id.sign_up_error_text);

        setUpGenderListener();
        initRequiredFields();
        setUpLoginShortcut(view);
        setUpBirthDatePicker();
    }

    private void setUpGenderListener() {
        genderGroup.setOnCheckedChangeListener(this::onGenderChecked);
    }

    /**
     * Radio ids other than the two listed leave gender unchanged.
     */
    private void onGenderChecked(RadioGroup radioGroup, int viewId) {
        switch (viewId) {
            case R.id.sign_up_male:
                gender = "MASCULINO";
                break;
            case R.id.sign_up_female:
                gender = "FEMENINO";
                break;
        }
    }

    private void initRequiredFields() {
        requiredFields = new ArrayList<>();
        requiredFields.add(nameEditText);
        requiredFields.add(lastNameEditText);
        requiredFields.add(aliasEditText);
        requiredFields.add(emailEditText);
        requiredFields.add(birthDayEditText);
        requiredFields.add(passwordEditText);
        requiredFields.add(repeatPasswordEditText);
    }

    private void setUpLoginShortcut(View view) {
        TextView loginShortcut = view.findViewById(R.id.login_shortcut);
        loginShortcut.setText(Html.fromHtml(getResources().getString(R.string.login_shortcut)));
        loginShortcut.setOnClickListener(this::onLoginShortcutClick);
        view.findViewById(R.id.register_button).setOnClickListener(this::onRegisterClick);
    }

    private void onLoginShortcutClick(View view) {
        navigator.showAuthPage("login");
    }

    private void onRegisterClick(View view) {
        attemptRegister();
    }

    private void setUpBirthDatePicker() {
        // When getActivity() is null, birthDate stays null and the birth date field gets no click listener.
        if (getActivity() == null) return;
        com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener listener = this::onDateSet;
        birthDate = Calendar.getInstance();
        // Calendar months are zero-based, so (2008, 0, 1) is 1 January 2008, the date the picker
        // opens on the first time.
        birthDate.set(2008, 0, 1);

        birthDayEditText.setOnClickListener(view -> showDatePicker(listener, view));
    }

    private void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        // Updates the shared birthDate in place, so the next dialog opens on the chosen date and
        // formatBirthDateForApi sends it.
        birthDate.set(Calendar.YEAR, selectedYear);
        birthDate.set(Calendar.MONTH, selectedMonth);
        birthDate.set(Calendar.DAY_OF_MONTH, selectedDay);
        updateBirthDateText();
    }

    private void showDatePicker(com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener listener, View view) {
        new com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .callback(listener)
                .defaultDate(birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH))
                .spinnerTheme(R.style.NumberPickerStyle)
                .build()
                .show();
    }

    private void updateBirthDateText() {
        // Display uses the device locale: 1 January 2008 shows as "01/01/2008". The birthday field
        // only gets text here, so it counts as empty until a date is picked.
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String myDate = simpleDate.format(birthDate.getTime());
        birthDayEditText.setText(myDate);
    }

    private void attemptRegister() {
        // errorText is made visible up front so every early return below leaves its message on
        // screen; only the path that reaches registerUser hides it again.
        errorText.setVisibility(View.VISIBLE);

        // Check if required fields have data
        boolean cancel = false;
        for (EditText field : requiredFields) {
            if (TextUtils.isEmpty(field.getText())) {
                markFieldAsWrong(field);
                cancel = true;
            }
        }

        // Check if gender is selected
        if (gender.isEmpty()) {
            // No field is tinted for a missing gender; only the shared empty-field message
            // appears.
            cancel = true;
        }

        if (cancel) {
            errorText.setText(R.string.sign_up_error_empty_field);
            return;
        }

        String name = nameEditText.getText().toString();
        String last = lastNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String alias = aliasEditText.getText().toString();
        // This local shadows the birthDate field and holds its API string.
        String birthDate = formatBirthDateForApi();
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatPasswordEditText.getText().toString();

        // Check if email is valid
        if (!isValidEmail(email)) {
            markFieldAsWrong(emailEditText);
            errorText.setText(R.string.sign_up_error_email);
            return;
        }

        // Check if password is valid length
        if (password.length() < 6) {
            markFieldAsWrong(passwordEditText);
            errorText.setText(R.string.sign_up_error_password_length);
            return;
        }

        // Check if repeat matches
        if (!password.equals(repeatPassword)) {
            // Both password fields are tinted, since either one could hold the typo.
            markFieldAsWrong(passwordEditText);
            markFieldAsWrong(repeatPasswordEditText);
            errorText.setText(R.string.sign_up_error_password_match);
            return;
        }

        errorText.setVisibility(View.INVISIBLE);
        User user = new User(email, password, name, last, alias, gender, birthDate);
        registerUser(user);
    }

    private String formatBirthDateForApi() {
        // Locale.US keeps ASCII digits in the API string, so 1 January 2008 becomes "2008-01-01".
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDate.format(birthDate.getTime());
    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void markFieldAsWrong(View view) {
        // SRC_ATOP paints the wrong_answer color over the field's background drawable while
        // keeping the drawable's shape.
        view.getBackground().setColorFilter(getResources().getColor(R.color.wrong_answer), PorterDuff.Mode.SRC_ATOP);
    }

    private void registerUser(User user) {
        loadingView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.INVISIBLE);

        // The request runs on an io thread and its callbacks return on the main thread, where
        // views can be touched. The disposable goes into disposables so onDetach can cancel it.
        io.reactivex.disposables.Disposable disposable = dataManager
                .register(user)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRegisterSuccess, this::onRegisterError);

        disposables.add(disposable);
    }

    private void onRegisterSuccess(Token token) throws Exception {
        // The repository flag is set before onLoggedIn, so it is already in place when the host
        // reacts.
        dataManager.markUpdatesPending();
        navigator.onLoggedIn();
    }

    private void onRegisterError(Throwable error) {
        // Nothing is shown when isAdded() is false.
        if (!isAdded()) return;
        // Only a CredentialException carries a parsed API error body; any other throwable gets the
        // generic network message.
        if (error instanceof CredentialException) {
            ApiErrorResponse<Map<String, String[]>> errorResponse = ((CredentialException) error).getErrorResponse();
            showApiError(errorResponse);
        } else {
            showNetworkError();
        }
    }

    private void showApiError(ApiErrorResponse<Map<String, String[]>> errorResponse) {
        ApiErrorData<Map<String, String[]>> errorDetail = errorResponse.getError();
        Map<String, String[]> errors = errorDetail.getDetail();
        // Only HTTP 422 is read field by field; any other code shows sign_up_error_unknow.
        if (errorDetail.getHttpCode() == 422) {
            showFieldErrors(errors);
        } else {
            errorText.setText(R.string.sign_up_error_unknow);
        }
        // Both branches end with the error visible and the loader hidden, which leaves the form
        // usable again.
        errorText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showFieldErrors(Map<String, String[]> errors) {
        // The email key wins over alias, so a detail map holding both keys shows only the
        // same-email message. The server's strings in the map values are not displayed.
        if (errors.containsKey("email")) {
            errorText.setText(R.string.sign_up_error_same_email);
        } else if (errors.containsKey("alias")) {
            errorText.setText(R.string.sign_up_error_alias);
        } else {
            errorText.setText(R.string.sign_up_error_unknow);
        }
    }

    private void showNetworkError() {
        errorText.setText(R.string.dialog_network_error_desc);
        errorText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Drops the host reference taken in onAttach(Context).
     */
    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
        // Disposing stops a register call still in flight from delivering onRegisterSuccess or
        // onRegisterError to a detached fragment.
        disposables.dispose();
    }
}
