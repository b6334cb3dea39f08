/*
 * Compares the submitted contact values with the held Doctor, writes the changed ones into it,
 * stores it through DataLayer and records a timeline entry listing each change. The fragment reads
 * values through getDoctor and getDoctorClassDescription; updateDoctorDetails is the only path
 * that writes.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.contactdetail;

import android.content.Context;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.DoctorClass;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.TimelineUtil;

public class ContactDetailService {

	private Doctor mDoctor;
	private Context mContext;

	private InstitutionDoctorMap mInstitutionDoctorMap;

	public ContactDetailService(Context context, Doctor doctor, InstitutionDoctorMap map) {
		mContext = context;
		mDoctor = doctor;
		mInstitutionDoctorMap = map;
	}

	public Doctor getDoctor() {
		return mDoctor;
	}

	public String getDoctorClassDescription() {
		// Requires a non-null map. If no class matches its id, an empty string is returned.
		DoctorClass dc = DataLayer.doctorClass.get(mInstitutionDoctorMap.getDoctorClassId());
		if (dc != null) {
			return dc.toString();
		}
		return "";
	}

    /**
     * Produces "\n<label>\n<value>", so the entries appended one after another stay separated by
     * line breaks.
     */
    private String composeTimelineEntry(String label, String value){
        String tlString = "";
        tlString += "\n" + label + "\n";
        tlString += value;

        return tlString;
    }

	/**
	 * The Doctor object is changed in memory before it is saved. The details are returned whatever
	 * the outcome of the save, but the timeline entry is added only when update returns a positive
	 * row id.
	 */
	public String updateDoctorDetails(String prc, String spouse, String contact, String email) {
		String details = updateDoctorObject(prc, spouse, contact, email);
		if (details.length() > 0) {
			mDoctor.setEdited(true);
			long rowId = DataLayer.doctor.update(mDoctor);

			if (rowId > 0) {
				addTimelineEntry(details);
			}
		}

		return details;
	}

	/**
	 * Updates the doctor object
	 * @return String containing the entries for the timeline
	 */
	private String updateDoctorObject(String prc, String spouse, String contact, String email) {
		StringBuilder tlString = new StringBuilder();

		// equals is called on the submitted value, so a null stored field counts as changed. The
		// order of the checks (PRC, contact, email, spouse) sets the order of the lines in the
		// timeline.
		if (!prc.equals(mDoctor.getPrcLicense())) {
			mDoctor.setPrcLicense(prc);
			tlString.append(composeTimelineEntry(CustomerDescription.getPrcLabel(), prc));
		}

		if(!contact.equals(mDoctor.getContactNumber())) {
			mDoctor.setContactNumber(contact);
			tlString.append(composeTimelineEntry(
					mContext.getResources().getString(R.string.meeting_contact),
					contact));
		}
		if(!email.equals(mDoctor.getEmail())) {
			mDoctor.setEmail(email);
			tlString.append(
			composeTimelineEntry(mContext.getString(R.string.label_email_address), email));
		}

		if (!spouse.equals(mDoctor.getSpouse())) {
			mDoctor.setSpouse(spouse);
			tlString.append(composeTimelineEntry(CustomerDescription.getContactPersonDescriptionLabel(), spouse));
		}

		return tlString.toString();
	}

	private void addTimelineEntry(String details) {
		// For example, a PRC change to "12345" gives "Updated <customer> Information", then
		// "\n<PRC label>\n12345", then a closing "\n".
		String timelineEntry = "Updated " + CustomerDescription.getCustomer() + " Information";
		timelineEntry += details;
		timelineEntry += "\n";

		TimelineUtil.addTimelineEntry(mContext, mDoctor, TimelineUtil.TimelineCodes.DOCTOR_INFO, timelineEntry, 1);
	}
}
