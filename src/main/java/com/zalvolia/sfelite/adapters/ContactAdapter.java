/*
 * Displays institutions as header rows, each followed by one row per doctor, with per-doctor
 * decorations chosen by the contact list mode. setData stores two separate lists of the same
 * institutions: a working list that filter and resetFilter rebuild, and a source list that stays
 * whole. After every change the working list is flattened by processItems and passed to setItems,
 * and rows are then read back by position through visibleItems. Row taps go to the
 * ContactAdapterListener, and getSelectedContacts collects selected doctors from the source list.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.Institution;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows institutions as header rows (view type TYPE_HEADER), each followed by one row per doctor
 * (TYPE_DOCTOR). Adapter positions index visibleItems, so they can differ from the full flattened
 * list.
 */
public class ContactAdapter extends ContactExpAdapter<ContactAdapter.ContactListListItem>{

    /**
     * View type for doctor rows; header rows use TYPE_HEADER from the base class, so the two
     * values must differ for onCreateViewHolder to pick the right holder.
     */
    public static final int TYPE_DOCTOR = 1001;

    /**
     * Working list behind the rows; filter and resetFilter clear and refill it in place, so
     * setData must have created it first.
     */
    private List<Institution> mInstitutionList;
    /**
     * Unfiltered source list that filter reads from and resetFilter restores; only setData
     * replaces it.
     */
    private List<Institution> mInstitutionListCopy;
    private ContactAdapterListener mListener;
    /**
     * Cycle whose set id and number scope the visit counts in ContactListModeMCP; only the
     * two-argument setData assigns it, so MCP binding needs that overload.
     */
    private Cycle mActiveCycle;
    /**
     * Chooses the decoration in DoctorViewHolder.bind: a call status icon, a visit count, or
     * neither.
     */
    private Enums.ContactListMode mContactListMode;

    public ContactAdapter(Context context, ContactAdapterListener listener, Enums.ContactListMode contactListMode) {
        super(context);
        mListener = listener;
        mContactListMode = contactListMode;
    }

    /**
     * Null input becomes an empty list. The two ArrayLists are distinct but hold the same
     * Institution objects, so clearing the working list during filtering leaves the source intact.
     * mActiveCycle is left as it was.
     */
    public void setData(List<Institution> institutions) {
        mInstitutionList = institutions != null ? new ArrayList<>(institutions) : new ArrayList<>();
        mInstitutionListCopy = institutions != null ? new ArrayList<>(institutions) : new ArrayList<>();
        setItems(processItems());
    }

    /**
     * Same as setData(List), but also records the cycle for MCP visit counts before the rows are
     * rebuilt.
     */
    public void setData(List<Institution> institutions, Cycle cycle) {
        mInstitutionList = institutions != null ? new ArrayList<>(institutions) : new ArrayList<>();
        mInstitutionListCopy = institutions != null ? new ArrayList<>(institutions) : new ArrayList<>();
        mActiveCycle = cycle;
        setItems(processItems());
    }

    /**
     * The index is a visibleItems position. Only header items fill institution; doctor items keep
     * theirs in assignedInstitution, so a doctor position yields null.
     */
    public Institution getInstitution (int index) {
        return visibleItems.get(index).institution;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflate(R.layout.item_group_contact_content, viewGroup));
        }
        return new DoctorViewHolder(inflate(R.layout.item_contact_content, viewGroup));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The casts match onCreateViewHolder, which builds a HeaderViewHolder exactly for
        // TYPE_HEADER.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderViewHolder) viewHolder).bind(position);
        } else {
            ((DoctorViewHolder) viewHolder).bind(position);
        }
    }

    /**
     * Flattens the working list in order, each header followed by its doctors. Example:
     * institution A with doctors d1 and d2, then B with none, gives A, A/d1, A/d2, B, four items;
     * B still gets a header.
     */
    private List<ContactListListItem> processItems() {
        List<ContactListListItem> list = new ArrayList<>();
        for (Institution item : mInstitutionList) {
            list.add(new ContactListListItem(item));
            for (Doctor doc : item.getDoctors()) {
                list.add(new ContactListListItem(item, doc));
            }
        }
        return list;
    }

    public class HeaderViewHolder extends ContactExpAdapter.HeaderViewHolder {
        TextView institution;

        public HeaderViewHolder(View itemView) {
            super(itemView, itemView.findViewById(R.id.ivExpand));
            institution = itemView.findViewById(R.id.tvInstitution);
        }

        @Override
        public void bind (int position) {
            super.bind (position);

            Institution item = visibleItems.get(position).institution;

            // Name, a space, then the doctor count in parentheses, e.g. an institution with three
            // doctors shows "Name (3)". After a filter, the count covers only the doctors the
            // filter kept.
            StringBuilder grandTitle = new StringBuilder()
                    .append(item.getName())
                    .append(" ")
                    .append("(")
                    .append(item.getDoctors().size())
                    .append(")");
            institution.setText(grandTitle);

        }
    }

    public class DoctorViewHolder extends ViewHolder {
        RelativeLayout doctorLayout;
        TextView name, title, doctorClass;
        ImageView status, photo;

        public DoctorViewHolder(View view) {
            super (view);
            doctorLayout = view.findViewById(R.id.vDoctorContent);
            name = view.findViewById(R.id.tvName);
            title = view.findViewById(R.id.tvTitle);
            doctorClass = view.findViewById(R.id.tvDoctorClass);
            status = view.findViewById(R.id.ivStatus);
            photo = view.findViewById(R.id.ivPhoto);
        }

        public void bind (int position) {
            final Doctor doctor = visibleItems.get(position).doctor;

            name.setText(doctor.getName());
            title.setText(doctor.getSpecialization());

            // ACP makes status visible and leaves doctorClass as it is, MCP makes doctorClass
            // visible and leaves status as it is, and only the default branch hides doctorClass.
            switch (mContactListMode) {
                case ContactListModeACP:
                    // The doctor's call id selects the Call whose status code picks the icon
                    // below.
                    Call call = DataLayer.call.get(doctor.getCallId());
                    status.setVisibility(View.VISIBLE);
                    switch (call.getStatus()) {
                        case 0://not met
                            // Only unplanned doctors get the yellow icon here; for planned ones
                            // the icon is cleared.
                            if (!doctor.isPlanned()) {
                                status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_dry));
                                status.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                            }
                            else {
                                status.setImageDrawable(null);
                            }
                            break;
                        case 1://Posted
                            // Same three-way colour rule as the signed and partial cases: red for
                            // a planned make-up call, yellow for an unplanned one, green for any
                            // other planned call.
                            if (doctor.isPlanned() && doctor.isMakeUp()) {
                                status.setColorFilter(mContext.getColor(R.color.md_red_400));
                            } else if (!doctor.isPlanned()){
                                status.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                            } else {
                                status.setColorFilter(mContext.getColor(R.color.md_green_400));
                            }

                            // The broken envelope marks a posted call that still has signatures or
                            // note images to send.
                            if (hasUnsentDetails(doctor.getInstDocId(), doctor.getCallId()))
                                status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email_broken));
                            else
                                status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_email));
                            break;
                        case 15://In Progress
                            status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_create));
                            if (doctor.isPlanned() && doctor.isMakeUp()) {
                                status.setColorFilter(mContext.getColor(R.color.md_red_400));
                            } else if (!doctor.isPlanned()){
                                status.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                            } else {
                                // Planned calls that are not make-ups are coloured by their day
                                // against today. A missing day exits the inner switch, so this
                                // bind applies no colour filter to the create icon.
                                CycleDay cycleDay = DataLayer.cycleDay.get(doctor.getCallCycleDayId());
                                if (cycleDay == null) break;

                                // A positive signed day id takes priority over the reschedule
                                // branch when choosing the day to compare.
                                if (doctor.getCallSignedDayId() > 0) {
                                    //Call is signed on a priorly rescheduled date
                                    cycleDay = DataLayer.cycleDay.get(doctor.getCallSignedDayId());
                                } else if (doctor.getCallRescheduleDate() > 0) {
                                    //Call is being rescheduled to a different date
                                    cycleDay = DataLayer.cycleDay.get(doctor.getCallCycleDayId());
                                }

                                if (cycleDay == null) break;

                                String dateString = cycleDay.getDate();
                                // Both sides are yyyy-MM-dd strings, fixed width with the year
                                // first, so lexical order is calendar order: an earlier day gives
                                // red, a later day deep purple, today green.
                                if (dateString.compareToIgnoreCase(TimerUtil
                                        .getInstance()
                                        .getCurrentDate()
                                        .getDate("yyyy-MM-dd")) < 0) {
                                    status.setColorFilter(mContext.getColor(R.color.md_red_400));
                                } else if (dateString.compareToIgnoreCase(TimerUtil
                                        .getInstance()
                                        .getCurrentDate()
                                        .getDate("yyyy-MM-dd")) > 0) {
                                    status.setColorFilter(mContext.getColor(R.color.md_deep_purple_400));
                                } else {
                                    status.setColorFilter(mContext.getColor(R.color.md_green_400));
                                }
                            }
                            break;
                        case 16://Signed
                            status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sign));

                            if (doctor.isPlanned() && doctor.isMakeUp()) {
                                status.setColorFilter(mContext.getColor(R.color.md_red_400));
                            } else if (!doctor.isPlanned()){
                                status.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                            } else {
                                status.setColorFilter(mContext.getColor(R.color.md_green_400));
                            }
                            break;
                        case 505://Partial Signature
                            if (doctor.isPlanned() && doctor.isMakeUp()) {
                                status.setColorFilter(mContext.getColor(R.color.md_red_400));
                            } else if (!doctor.isPlanned()){
                                status.setColorFilter(mContext.getColor(R.color.md_yellow_400));
                            } else {
                                status.setColorFilter(mContext.getColor(R.color.md_green_400));
                            }

                            // The partial-unconfirmed icon needs both an earlier post date and
                            // unsent details; otherwise the plain unconfirmed icon is shown.
                            if (call.getLastPostedDate() != null && hasUnsentDetails(doctor.getInstDocId(), doctor.getCallId()))
                                status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_unconfirmed_partial));
                            else
                                status.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_unconfirmed));
                            break;
                        default:
                            // Unknown status codes clear the icon but leave the view visible.
                            status.setImageDrawable(null);
                            break;
                    }
                    break;
                case ContactListModeMCP:
                    // Counts plan details for the doctor's institution-doctor id within the active
                    // cycle's set and number, so mActiveCycle must be set. Example: two planned
                    // visits against a class maximum of four shows "2/4".
                    int currentCount = DataLayer.planDetail.getPlanDetailsCount(mActiveCycle.getSetId(), mActiveCycle.getNumber(), doctor.getInstDocId());
                    doctorClass.setVisibility(View.VISIBLE);
                    doctorClass.setText(currentCount + "/" + doctor.getDoctorClass().getMaxVisit());
                    break;
                default:
                    doctorClass.setVisibility(View.GONE);
                    break;
            }

            // Both branches set all four colours because holders can be reused for other rows, and
            // a reused row would otherwise keep the previous row's selection look.
            if (doctor.isSelected()) {
                name.setTextColor(mContext.getColor(R.color.md_white_1000));
                title.setTextColor(mContext.getColor(R.color.md_white_1000));
                itemView.setBackgroundColor(mContext.getColor(R.color.colorPrimaryDark));
                photo.setColorFilter(mContext.getColor(R.color.md_white_1000));
            } else {
                name.setTextColor(mContext.getColor(R.color.black));
                title.setTextColor(mContext.getColor(R.color.black));
                itemView.setBackgroundColor(mContext.getColor(R.color.md_white_1000));
                photo.setColorFilter(mContext.getColor(R.color.md_grey_600));
            }

            // The listener gets the Doctor bound here; the adapter does not change the selected
            // flag itself.
            doctorLayout.setOnClickListener(view -> mListener.onContactSelected(doctor));
        }
    }

    /**
     * A contact list row: an institution header or a doctor of an institution.
     */
    public static class ContactListListItem extends ListItem {
        /**
         * The Institution.
         */
        public Institution institution;
        /**
         * Set only on doctor rows, to the institution the doctor is listed under; institution
         * stays null for those rows.
         */
        public Institution assignedInstitution;
        /**
         * The Doctor.
         */
        public Doctor doctor;

        /**
         * Instantiates a new institution header item.
         *
         * @param Institution the Institution
         */
        public ContactListListItem(Institution Institution) {
            super(TYPE_HEADER);
            this.institution = Institution;
        }

        /**
         * Instantiates a new doctor item.
         *
         * @param institution the institution the doctor belongs to
         * @param doctor the doctor
         */
        public ContactListListItem(Institution institution, Doctor doctor) {
            super(TYPE_DOCTOR);
            this.assignedInstitution = institution;
            this.doctor = doctor;
        }
    }

    /**
     * Sums doctors over the working list, so after a filter it counts only the shown doctors and
     * never the headers. Example: institutions with 3 and 2 doctors give 5. setData must have run
     * first.
     */
    public int getAllGroupChildrenCount () {
        int count = 0;

        for (Institution item : mInstitutionList) {
            count += item.getDoctors().size();
        }

        return count;
    }

    /**
     * True when the institution-doctor id has unsent signatures or the call has at least one
     * unsent note image; a true signature check skips the image query.
     */
    private boolean hasUnsentDetails (long doctorId, long callId) {
        return DataLayer.signature.hasUnsentSignaturesForInstDoctorId(doctorId)
                || DataLayer.callNoteAttachment.getUnsentImages(callId).size() > 0;
    }

    /**
     * Rebuilds the working list from the source. An institution whose name contains the text is
     * kept with all its doctors; otherwise it is kept with only the doctors whose names contain
     * the text, and dropped if none match. Matching ignores case, and empty text keeps everything.
     */
    public void filter(CharSequence charText) {
        mInstitutionList.clear();

        for (Institution clinic : mInstitutionListCopy) {
            ArrayList<Doctor> doctors = new ArrayList<>();

            if (clinic.getName().toLowerCase(Locale.getDefault()).contains(charText.toString().toLowerCase())) {
                for (Doctor doctor : clinic.getDoctors()) {
                    doctors.add(doctor);
                }
                try {
                    // The reduced list goes on a clone rather than on the source institution, so
                    // resetFilter can restore the full lists. The kept doctors are the same Doctor
                    // objects, so their selection flags are shared with the source.
                    Institution temp = (Institution) clinic.clone();
                    temp.setDoctors(doctors);
                    mInstitutionList.add(temp);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            else {
                for (Doctor doctor : clinic.getDoctors()) {
                    if (doctor.getName().toLowerCase(Locale.getDefault()).contains(charText.toString().toLowerCase())) { //doctor name
                        doctors.add(doctor);
                    }
                }

                if (!doctors.isEmpty()) {
                    try {
                        Institution temp = (Institution) clinic.clone();
                        temp.setDoctors(doctors);
                        mInstitutionList.add(temp);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setItems(processItems());
    }

    /**
     * Restores every source institution with its full doctor list; before the first setData it
     * does nothing.
     */
    public void resetFilter() {
        if (mInstitutionList != null) {
            mInstitutionList.clear();
            mInstitutionList.addAll(mInstitutionListCopy);
            setItems(processItems());
        }
    }

    /**
     * Reads the source list, so selected doctors hidden by the current filter are still returned.
     * Before setData the result is empty.
     */
    public ArrayList<Doctor> getSelectedContacts () {
        ArrayList <Doctor> list = new ArrayList<>();
        if (mInstitutionListCopy != null) {
            for (Institution clinic : mInstitutionListCopy) {
                for (Doctor doctor : clinic.getDoctors()) {
                    if (doctor.isSelected())
                        list.add(doctor);
                }
            }
        }
        return list;
    }

    /**
     * Called with the doctor whose row content was tapped.
     */
    public interface ContactAdapterListener {
        void onContactSelected(Doctor doctor);
    }
}
