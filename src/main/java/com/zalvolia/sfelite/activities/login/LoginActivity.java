/*
 * Drives the login screen. LoginActivityService holds the persisted login state and does the
 * network work, and this activity reads that state to shape the form. It validates what the user
 * typed, then either asks the service for an online login, whose result comes back through
 * onLoginProcessResult, or goes straight to MainActivity when sync is unchecked. Confirm dialogs
 * report back through notifyActivity with EXIT, ACCEPT or CANCEL. Startup runs prepareUI and then
 * setup, and setup is gated on policy acceptance; accepting the policy runs setup again so that
 * the fingerprint prompt can follow.
 */
package com.zalvolia.sfelite.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.BaseActivity;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.dialog.PolicyFragmentDialog;
import com.zalvolia.sfelite.activities.utilities.UtilityActivity;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity extends BaseActivity implements
		PolicyFragmentDialog.PolicyFragmentDialogListener,
		LoginActivityService.LoginActivityServiceListener,
		Notifier {

	private LoginActivityService mLoginActivityService;

	/*
	Local Components
	 */
	private TextInputLayout tilServerCode, tilUsername, tilPassword;
	private CheckBox cbSync;
	private MaterialButton bLogin;
	private ImageView ivFingerprint, ivUtilities;
	private TextView tvAppVersion;

	private DialogHelper mDialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The service must exist before prepareUI, because prepareComponentBehavior queries it to
		// decide which fields to show and fill.
		mLoginActivityService = new LoginActivityService(this, this);
		mDialogHelper = new DialogHelper(this);
		prepareUI();
		setup();
	}

	/**
	 * Views are found first, because the listener and behaviour steps dereference them.
	 */
	private void prepareUI() {
		prepareComponents();
		prepareComponentListener();
		prepareComponentBehavior();
	}

	private void prepareComponents() {
		/*
		TextInputLayout
		 */
		tilServerCode = findViewById(R.id.tilServerCode);
		tilUsername = findViewById(R.id.tilUsername);
		tilPassword = findViewById(R.id.tilPassword);
		/*
		CheckBox
		 */
		cbSync = findViewById(R.id.cbSync);
		/*
		Button
		 */
		bLogin = findViewById(R.id.bLogin);
		/*
		ImageView
		 */
		ivFingerprint = findViewById(R.id.ivFingerprint);
		ivUtilities = findViewById(R.id.ivUtilities);
		/*
		TextView
		 */
		tvAppVersion = findViewById(R.id.tvAppVersion);
		tvAppVersion.setText(DeviceManager.getAppVersion(this));

	}

	private void prepareComponentListener() {
		bLogin.setOnClickListener(v -> processLogin());
		ivUtilities.setOnClickListener(v -> proceedUtilities());
		ivFingerprint.setOnClickListener(v -> processFingerPrintLogin());
	}

	/**
	 * Also runs from onResume and proceedMain, so it recomputes field state from stored data each
	 * time. The fingerprint icon's visibility changes only when credentials are stored; otherwise
	 * it keeps the layout default. Before activation, sync is forced on so the first login goes
	 * online.
	 */
	private void prepareComponentBehavior() {

		if (mLoginActivityService.isAppActivated()) {
			tilServerCode.setVisibility(View.GONE);
			// The field is hidden but still filled with the stored key, so the server code later
			// passed to processCredentials is not empty.
			tilServerCode.getEditText().setText(mLoginActivityService.getActivationKey());
		} else {
			cbSync.setChecked(true);
		}

		if (mLoginActivityService.hasCredentials()) {
			tilUsername.getEditText().setText(mLoginActivityService.getCredentialUsername());
			// Once a username is stored it is locked in the field, so every login uses the saved
			// account.
			tilUsername.getEditText().setFocusable(false);
			tilUsername.getEditText().setClickable(false);
			if (mLoginActivityService.checkFingerprintAvailability() && mLoginActivityService.isFingerPrintActivated()) {
				ivFingerprint.setVisibility(View.VISIBLE);
			} else {
				ivFingerprint.setVisibility(View.GONE);
			}
		}

		// Cleared on every call, so coming back from main or resuming always shows an empty
		// password.
		tilPassword.getEditText().setText(null);
	}

	/**
	 * Called from onCreate and again from onPolicyAccepted. Until the policy is accepted, only the
	 * dialog is shown and the automatic fingerprint prompt is skipped.
	 */
	private void setup() {
		mLoginActivityService.initializeDeviceUUID();
		if (checkPolicyAcceptance()) {
			if (mLoginActivityService.checkFingerprintAvailability()) {
				autoFingerPrintLogin();
			}
		}
	}

	private boolean checkPolicyAcceptance() {
		if (!mLoginActivityService.hasPolicyAcceptance()) {
			showPolicyAcceptanceDialog();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With sync checked the service logs in online and the result arrives later in
	 * onLoginProcessResult. With sync unchecked, validateCredentials has already matched the
	 * stored hash, so main opens directly.
	 */
	private void processLogin() {
		if (validateCredentials()) {
			if (cbSync.isChecked()) {
				mLoginActivityService.processCredentials(
						tilServerCode.getEditText().getText().toString(),
						tilUsername.getEditText().getText().toString(),
						tilPassword.getEditText().getText().toString()
				);
			} else {
				proceedMain();
			}
		}
	}

	/**
	 * Checks run in order and the first failure shows its message and returns false. Before
	 * activation, a missing value in any of the three fields fails. Next an empty username or
	 * password fails, then a trimmed length under 3 (for example "ab " trims to 2 and fails). With
	 * sync checked the form is then accepted without any local check; otherwise the typed values
	 * must match the stored hashed credentials.
	 */
	private boolean validateCredentials() {

		if (!mLoginActivityService.isAppActivated() && fieldsAreEmpty()) {
			mDialogHelper.customMessage(getString(R.string.missing_field_all));
			return false;
		}

		if (credentialFieldsAreEmpty()) {
			mDialogHelper.customMessage(getString(R.string.missing_field));
			return false;
		}

		if (belowMinimumLength()) {
			mDialogHelper.customMessage(getString(R.string.below_minimum));
			return false;
		}

		if (cbSync.isChecked()) {
			return true;
		}

		if (mLoginActivityService.validateOfflineCredentials(
				tilUsername.getEditText().getText().toString(),
				tilPassword.getEditText().getText().toString())
		) {
			return true;
		}

		if (mLoginActivityService.validateOfflineCredentials(
				tilUsername.getEditText().getText().toString(),
				tilPassword.getEditText().getText().toString())
		) {
			return true;
		} else {
			// The message distinguishes a wrong username or password from never having logged in
			// online, when nothing is stored to compare with.
			if (mLoginActivityService.hasCredentials()) {
				mDialogHelper.customMessage(getString(R.string.invalid_username_password));
			} else {
				mDialogHelper.customMessage(getString(R.string.no_saved_credentials));
			}
			return false;
		}
	}

	private boolean fieldsAreEmpty() {
		return tilUsername.getEditText().getText().toString().length() == 0
				|| tilPassword.getEditText().getText().toString().length() == 0
				|| tilServerCode.getEditText().getText().toString().length() == 0;
	}

	private boolean credentialFieldsAreEmpty() {
		return tilUsername.getEditText().getText().toString().length() == 0
				|| tilPassword.getEditText().getText().toString().length() == 0;
	}

	/**
	 * Only this check trims, so a username of three spaces passes the emptiness check and fails
	 * here.
	 */
	private boolean belowMinimumLength() {
		return (tilUsername.getEditText().getText().toString().trim().length() < 3
				|| tilPassword.getEditText().getText().toString().trim().length() < 3);
	}

	private void showPolicyAcceptanceDialog() {
		PolicyFragmentDialog policyFragmentDialog = new PolicyFragmentDialog(this);
		policyFragmentDialog.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onPolicyAccepted() {
		// Acceptance is stored before setup runs again; otherwise checkPolicyAcceptance would show
		// the dialog a second time.
		mLoginActivityService.setPolicyAsAccepted();
		setup();
	}

	@Override
	public void onLoginProcessResult(boolean isSuccessful, String message) {
		if (isSuccessful) {
			processLoginSuccessful();
		} else {
			mDialogHelper.customMessage(message);
		}
	}

	/**
	 * Enrollment is offered only when biometrics can authenticate and the stored status is still
	 * None. Any other stored status, including either disabled one, goes straight to main.
	 */
	private void processLoginSuccessful() {
		if (mLoginActivityService.checkFingerprintAvailability()) {
			if (mLoginActivityService.isFingerPrintNotYetEnrolled()) {
				showFingerPrintEnrollment();
			} else {
				proceedMain();
			}
		} else {
			proceedMain();
		}
	}

	/**
	 * The answer returns through notifyActivity: ACCEPT starts showFingerPrintAuthentication, and
	 * CANCEL stores ExplicitDisabled and proceeds.
	 */
	private void showFingerPrintEnrollment() {
		mDialogHelper.confirmAndCancelEvent(this, Events.ACCEPT,
				getString(R.string.enable_finger_print_title),
				getString(R.string.enable_finger_print_message));
	}

	private void processFingerPrintLogin() {
		if (mLoginActivityService.hasCredentials() && mLoginActivityService.isFingerPrintActivated()) {
			showFingerPrintLogin();
		}
	}

	/**
	 * Same conditions as the icon tap, but triggered by setup at startup instead of by the user.
	 */
	private void autoFingerPrintLogin() {
		if (mLoginActivityService.hasCredentials() && mLoginActivityService.isFingerPrintActivated()) {
			showFingerPrintLogin();
		}
	}

	/**
	 * On a fingerprint match with sync checked, the service repeats the online login using the
	 * stored username and hash, and the result arrives in onLoginProcessResult; with sync
	 * unchecked, main opens directly.
	 */
	private void showFingerPrintLogin() {
		BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);
				// Dismissals by the user or the system (cancel, the negative button, system
				// cancel) quietly return to the form; every other error code shows the generic
				// fingerprint error.
				switch (errorCode) {
					case BiometricPrompt.ERROR_USER_CANCELED:
					case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
					case BiometricPrompt.ERROR_CANCELED:
						break;
					default:
						mDialogHelper.customMessage(getString(R.string.finger_print_error_message));
						break;
				}
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				if (cbSync.isChecked()) {
					mLoginActivityService.processBiometricLogin();
				} else {
					proceedMain();
				}
			}

			@Override
			public void onAuthenticationFailed() {
				super.onAuthenticationFailed();
			}
		});

		BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(getString(R.string.biometrics_login_title))
				.setSubtitle(getString(R.string.biometrics_login_message))
				.setNegativeButtonText(getString(R.string.biometrics_login_alternative))
				.setConfirmationRequired(false)
				.build();

		// Any exception thrown while starting the prompt shows the same generic error instead of
		// ending the screen.
		try {
			biometricPrompt.authenticate(promptInfo);
		} catch (Exception exception) {
			mDialogHelper.customMessage(getString(R.string.finger_print_error_message));
		}
	}

	/**
	 * Enrollment prompt with confirmation required. Any error, including cancelling, stores
	 * Disabled and success stores Activated. Both paths continue to main, so the login already
	 * completed is never blocked by enrollment.
	 */
	private void showFingerPrintAuthentication() {
		BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);
				mLoginActivityService.enrollFingerPrint(Enums.FingerPrintStatus.Disabled);
				proceedMain();
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				mLoginActivityService.enrollFingerPrint(Enums.FingerPrintStatus.Activated);
				proceedMain();
			}

			@Override
			public void onAuthenticationFailed() {
				super.onAuthenticationFailed();
			}
		});

		BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(getString(R.string.enable_finger_print_title))
				.setSubtitle(getString(R.string.finger_print_login_message))
				.setNegativeButtonText(getString(R.string.cancel))
				.setConfirmationRequired(true)
				.build();

		biometricPrompt.authenticate(promptInfo);
	}

	/**
	 * Sets the Crashlytics keys from the saved data and resets the form so the password is blank
	 * if the user returns. This activity is not finished, so it stays beneath MainActivity.
	 */
	private void proceedMain() {
		mLoginActivityService.updateCrashlyticsKeys();
		prepareComponentBehavior();
		startActivity(new Intent(this, MainActivity.class));
	}

	private void proceedUtilities() {
		startActivity(new Intent(this, UtilityActivity.class));
	}

	/**
	 * Back does not close the screen directly; the confirm dialog sends EXIT to notifyActivity,
	 * which finishes it.
	 */
	@Override
	public void onBackPressed() {
		mDialogHelper.confirmAndNotifyEvent(
				this,
				Events.EXIT,
				getString(R.string.exit_app),
				getString(R.string.exit_warning)
		);
	}

	@Override
	public void notifyActivity(Events event) {
		switch (event) {
			case EXIT:
				finish();
				break;
			case ACCEPT:
				showFingerPrintAuthentication();
				break;
			case CANCEL:
				mLoginActivityService.enrollFingerPrint(Enums.FingerPrintStatus.ExplicitDisabled);
				proceedMain();
				break;
		}
	}

	@Override
	public void notifyActivity(Events event, String errorMessage) {

	}

	@Override
	public void notifyActivity() {

	}

	@Override
	public void notifyActivity(Events event, MenuItem menuItem, Object payload) {

	}

	@Override
	public void notifyActivity(Events event, Object payload) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the form whenever the screen returns, because credentials or fingerprint
		// status may have changed while another activity was on top.
		prepareComponentBehavior();
	}
}
