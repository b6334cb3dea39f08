/*
 * Acts as the crash screen for CustomActivityOnCrash: it reads the library's config from the
 * launching intent and closes at once if there is none. The restart button relaunches the app with
 * that config. The second button would open an email chooser whose body holds the saved username,
 * the saved host URL and the library's error details, but that button is hidden.
 */
package com.zalvolia.sfelite.activities.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

public class CrashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_crash);

		final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
		// With no config in the intent there is nothing to restart with, so the screen closes
		// rather than showing buttons that cannot work.
		if (config == null) {
			finish();
			return;
		}

		Button restartButton = findViewById(R.id.bRestart);
		restartButton.setOnClickListener(v -> CustomActivityOnCrash.restartApplication(CrashActivity.this, config));

		Button sendStackTrace = findViewById(R.id.bSendStackTrace);
		sendStackTrace.setOnClickListener(v -> startActivity(
				Intent.createChooser(
						new Intent(Intent.ACTION_SEND)
								.putExtra(Intent.EXTRA_TEXT, getEmailBody())
								.putExtra(Intent.EXTRA_SUBJECT, "CRASH " + DeviceManager.getAppVersion(this))
								.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@mail.example"})
								.setType("plain/text"),
						"Send your email with:"
				)
		));
		// The send button is wired but hidden, so the email chooser cannot be reached while this
		// stays GONE.
		sendStackTrace.setVisibility(View.GONE);
	}

	private String getEmailBody() {
		// The body has three sections separated by blank lines: the username, the host URL, then
		// the full error details read from this activity's own intent.
		return getUserDetails() + "\n\n" + getConnectionDetails() + "\n\n" + getCrashDetails();
	}

	private String getUserDetails() {
		String username = "Username: " + PreferencesManager.getInstance(this).getString("USERNAME");
		return username;
	}

	private String getCrashDetails() {
		return CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
	}

	private String getConnectionDetails() {
		String host = "SFE Host:" + "\n" + PreferencesManager.getInstance(this).getString("SFE_HOST_URL") + "\n\n";
		return host;
	}

}
