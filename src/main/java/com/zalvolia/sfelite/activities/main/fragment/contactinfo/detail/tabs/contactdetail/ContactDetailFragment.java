/*
 * Shows one doctor's contact details in a tab and, when the fragment is editable, lets the user
 * change the PRC, spouse, contact and email fields and save them. The constructor stores the
 * doctor, map, editable flag and listener; onCreateView inflates and binds the views, then
 * onActivityCreated builds the service, applies the editable state and fills the fields, so the
 * service exists before any value is read. Pressing the button validates the input, then an
 * AsyncTask calls the service off the main thread and reports the result in a dialog, handing this
 * fragment to DialogHelper.messageAndNotify as the Notifier.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.contactdetail;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.EmailValidator;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

public class ContactDetailFragment extends Fragment implements Notifier {

	private TextInputLayout tilCode;
	private TextInputLayout tilClass;
	private TextInputLayout tilPrc;
	private TextInputLayout tilBirthday;
	private TextInputLayout tilSpouse;
	private TextInputLayout tilContact;
	private TextInputLayout tilEmailAddress;

	private FloatingActionButton fabContactInfoUpdate;

	private Doctor mDoctor;
	private InstitutionDoctorMap mInstitutionDoctorMap;

	private View mView;

	private ContactDetailService mContactDetailService;
	private DialogHelper mDialogHelper;

	private ProgressDialog mProgressDialog;
	/**
	 * Selects which branch of setupInterfaceEditable runs; it is false when the no-argument
	 * constructor is used.
	 */
	private boolean mEditable;

	public interface ContactDetailFragmentListener {
		void onContactInfoUpdated();
	}
	private ContactDetailFragmentListener mListener;

	/**
	 * Leaves doctor, map and listener null and mEditable false; with a null doctor,
	 * onActivityCreated skips filling the fields.
	 */
	public ContactDetailFragment() { }

	public ContactDetailFragment(Doctor doctor, InstitutionDoctorMap map, boolean editable, ContactDetailFragmentListener listener) {
		mDoctor = doctor;
		mInstitutionDoctorMap = map;
		mListener = listener;
		mEditable = editable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView =  inflater.inflate(R.layout.fragment_contact_detail, container, false);
		initUI();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in the constructor because it needs the activity as its Context,
		// which exists only once the fragment is attached.
		mContactDetailService = new ContactDetailService(getActivity(), mDoctor, mInstitutionDoctorMap);
		mDialogHelper = new DialogHelper(getContext());
		setupInterfaceEditable();
		if (mDoctor != null) setupInitValues();
	}

	private void initUI() {
		tilCode = mView.findViewById(R.id.tilCode);
		tilClass = mView.findViewById(R.id.tilClass);
		tilPrc = mView.findViewById(R.id.tilPrc);
		tilBirthday = mView.findViewById(R.id.tilBirthday);
		tilSpouse = mView.findViewById(R.id.tilSpouse);
		tilContact = mView.findViewById(R.id.tilContact);
		tilEmailAddress = mView.findViewById(R.id.tilEmailAddress);

		fabContactInfoUpdate = mView.findViewById(R.id.fabContactInfoUpdate);
		// Code, class and birthday are read-only in both modes, because setupInterfaceEditable
		// never changes them.
		tilCode.getEditText().setFocusable(false);
		tilCode.getEditText().setClickable(false);
		tilCode.getEditText().setLongClickable(false);

		tilClass.getEditText().setFocusable(false);
		tilClass.getEditText().setClickable(false);
		tilClass.getEditText().setLongClickable(false);

		tilBirthday.getEditText().setFocusable(false);
		tilBirthday.getEditText().setClickable(false);
		tilBirthday.getEditText().setLongClickable(false);

		fabContactInfoUpdate.setOnClickListener((view) -> updateContactInfoValues());


		tilSpouse.setHint(CustomerDescription.getContactPersonTitle());
		tilBirthday.setHint(CustomerDescription.getCelebration());
		tilPrc.setHint(CustomerDescription.getPRCTitle());
	}

	private void setupInterfaceEditable() {
		// Only the four fields that updateDoctorDetails accepts are made focusable, and they get
		// the highlighted stroke and icon tint.
		if (mEditable) {
			fabContactInfoUpdate.setVisibility(View.VISIBLE);
			tilPrc.getEditText().setFocusable(true);
			tilPrc.getEditText().setClickable(true);

			tilSpouse.getEditText().setFocusable(true);
			tilSpouse.getEditText().setClickable(true);

			tilContact.getEditText().setFocusable(true);
			tilContact.getEditText().setClickable(true);

			tilEmailAddress.getEditText().setFocusable(true);
			tilEmailAddress.getEditText().setClickable(true);

			// ColorStateList uses the first state set that matches, so focused beats hovered,
			// which beats plain enabled; the empty set matches everything else, such as a disabled
			// field. An enabled field at rest therefore gets asphalt_blue, and a focused one gets
			// colorPrimaryLight.
			int[][] states = new int[][] {
					new int[] {android.R.attr.state_focused},
					new int[] {android.R.attr.state_hovered},
					new int[] {android.R.attr.state_enabled},
					new int[] { }
			};

			int[] colors = new int[] {
					getContext().getColor(R.color.colorPrimaryLight),
					getContext().getColor(R.color.colorPrimaryLight),
					getContext().getColor(R.color.asphalt_blue),
					getContext().getColor(R.color.colorPrimaryLight),
			};

			ColorStateList csl = new ColorStateList(states, colors);
			tilPrc.setBoxStrokeColorStateList(csl);
			tilSpouse.setBoxStrokeColorStateList(csl);
			tilContact.setBoxStrokeColorStateList(csl);
			tilEmailAddress.setBoxStrokeColorStateList(csl);

			tilPrc.setStartIconTintList(csl);
			tilSpouse.setStartIconTintList(csl);
			tilContact.setStartIconTintList(csl);
			tilEmailAddress.setStartIconTintList(csl);

		} else {
			// INVISIBLE rather than GONE, so the button keeps its space in the layout.
			fabContactInfoUpdate.setVisibility(View.INVISIBLE);
			tilPrc.getEditText().setFocusable(false);
			tilPrc.getEditText().setClickable(false);
			tilPrc.getEditText().setLongClickable(false);

			tilSpouse.getEditText().setFocusable(false);
			tilSpouse.getEditText().setClickable(false);
			tilSpouse.getEditText().setLongClickable(false);
			
			tilContact.getEditText().setFocusable(false);
			tilContact.getEditText().setClickable(false);
			tilContact.getEditText().setLongClickable(false);
			
			tilEmailAddress.getEditText().setFocusable(false);
			tilEmailAddress.getEditText().setClickable(false);
			tilEmailAddress.getEditText().setLongClickable(false);
		}
	}

	private void setupInitValues() {
		tilCode.getEditText().setText(mContactDetailService.getDoctor().getCode());
		tilClass.getEditText().setText(mContactDetailService.getDoctor() != null ? mContactDetailService.getDoctorClassDescription() : "");
		tilPrc.getEditText().setText(mContactDetailService.getDoctor().getPrcLicense());
		// The birthday is expected to be non-null. A value like "1980-03-15" (10 characters) and
		// one like "03-15" (5 characters) are both shown as "March 15". Any other length leaves
		// the field empty.
		if (mContactDetailService.getDoctor().getBirthday().length() > 0) {
			// stored either as yyyy-MM-dd or as MM-dd
			String birthday = mContactDetailService.getDoctor().getBirthday();
			if (birthday.length() == 10) {
				tilBirthday.getEditText().setText(DateUtils.convertToString(birthday, "yyyy-MM-dd", "MMMM dd"));
			} else if (birthday.length() == 5) {
				tilBirthday.getEditText().setText(DateUtils.convertToString(birthday, "MM-dd", "MMMM dd"));
			}
		}

		tilSpouse.getEditText().setText(mContactDetailService.getDoctor().getSpouse());
		tilContact.getEditText().setText(mContactDetailService.getDoctor().getContactNumber());
		tilEmailAddress.getEditText().setText(mContactDetailService.getDoctor().getEmail());
	}

	private void updateContactInfoValues() {
		// validateDetails returns true when there is an error, so the save runs only when both
		// checks pass.
		if (!validateDetails()) {
			new UpdateDoctorInfoTask().execute();
		}
	}

	private boolean validateDetails() {
		boolean isError = false;

		// An empty email is accepted so the address can be cleared; otherwise EmailValidator must
		// accept it.
		if (tilEmailAddress.getEditText().getText().toString().isEmpty() || new EmailValidator().validate(tilEmailAddress.getEditText().getText().toString())) {
			tilEmailAddress.setError(null);
		} else {
			isError = true;
			tilEmailAddress.setError(getResources().getString(R.string.invalid_email_address));
		}

		// The PRC may be empty or 5 to 10 characters long. For example, "1234" has 4 characters,
		// so it gets the error message, which is formatted with the label, 5 and 10.
		if (!tilPrc.getEditText().getText().toString().isEmpty() && (tilPrc.getEditText().getText().toString().length() < 5 || tilPrc.getEditText().getText().toString().length() > 10)){
			isError = true;
			tilPrc.setError(String.format(getString(R.string.min_max_prc), CustomerDescription.getPrcLabel() , String.valueOf(5), String.valueOf(10)));
		} else {
			tilPrc.setError(null);
		}

		// Both checks run before returning, so the email error and the PRC error can show at the
		// same time.
		return isError;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog left open by a task that is still running, so it does not outlive the
		// fragment.
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}

	@Override
	public void notifyActivity() {
		// Called back as the Notifier after the success message, letting the host refresh the
		// contact info.
		mListener.onContactInfoUpdated();
	}

	/**
	 * The other Notifier variants have no use in this screen and do nothing.
	 */
	@Override
	public void notifyActivity(Events event, Object object) { }

	@Override
	public void notifyActivity(Events event) { }

	@Override
	public void notifyActivity(Events event, MenuItem item, Object object) { }

	@Override
	public void notifyActivity(Events event, String string){ }

	private class UpdateDoctorInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that both onPostExecute and onDestroy can dismiss it.
			mProgressDialog = ProgressDialog.show(getContext(), getString(R.string.saving), getString(R.string.wait));
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Returns the timeline text listing the changed fields, or an empty string when every
			// value matches the stored doctor.
			return mContactDetailService.updateDoctorDetails(
					tilPrc.getEditText().getText().toString(),
					tilSpouse.getEditText().getText().toString(),
					tilContact.getEditText().getText().toString(),
					tilEmailAddress.getEditText().getText().toString());
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mProgressDialog.dismiss();
			// Once the screen is left or rebuilt, onDestroy has closed the dialog and no message
			// is shown; the save itself is kept.
			if (!isAdded()) return;
			// A non-empty result means at least one field differed from the stored values.
			if (s.length() > 0) {
				mDialogHelper.messageAndNotify(ContactDetailFragment.this, String.format(getString(R.string.doctor_info_success_update),
						CustomerDescription.getCustomer()));
			} else {
				mDialogHelper.customMessage(getString(R.string.doctor_info_update_nothing));
			}
		}
	}
}
