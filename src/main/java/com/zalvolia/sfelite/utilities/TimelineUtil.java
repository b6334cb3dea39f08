/*
 * Builds TimelinePost records for a doctor and hands them to DataLayer.post for storage. Nothing
 * is sent from here. The enum maps each entry kind to its post type id, which is used both as the
 * post's type and as the last part of its code. The message and status int are stored as given.
 * The shorter overload passes a null call, so the call-linked fields are left unset.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;

import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.TimelinePost;

/**
 * Adds entries to a doctor's timeline. They are stored unsent and go to the host with the next
 * timeline upload.
 */
public class TimelineUtil {

    /**
     * The kinds of entry the app writes, each with its post type id. Type 4 is left out: the
     * timeline shows it as a post with an image.
     */
    public enum TimelineCodes {
        /**
         * The numbers are the stored post type ids. Reordering the constants changes nothing that
         * is written, but changing a number changes every future post of that kind.
         */
        CALL(1),
        CALL_NOTES(2),
        DOCTOR_INFO(3),
        MISSED_CALL(5);

        private final long postTypeId;

        TimelineCodes(long postTypeId) {
            this.postTypeId = postTypeId;
        }

        public long getPostTypeId() {
            return postTypeId;
        }
    }

    /**
     * An entry tied to no call.
     */
    public static void addTimelineEntry(Context context, Doctor doctor, TimelineCodes code, String message, int status) {
        addTimelineEntry(context, doctor, code, message, status, null);
    }

    /**
     * Stores an unsent post for the doctor, created and modified now. A call, when given, links
     * the post to it (mapping, cycle day and planned flag), so the call's sender can pick it up.
     * The post code is the time stamp (Strings.TIMELINE_CODE_DATE_FORMAT), the doctor id and the
     * post type id, e.g. "20240305143000-12-1".
     */
    public static void addTimelineEntry(Context context, Doctor doctor, TimelineCodes code, String message, int status,
                                        Call call) {
        // One snapshot feeds the code and both dates, so created and modified are equal and match
        // the code's time stamp.
        TimerUtil.CurrentDate now = TimerUtil.getInstance().getCurrentDate();

        TimelinePost post = new TimelinePost();
        post.setCode(now.getDate(Strings.TIMELINE_CODE_DATE_FORMAT) + "-" + doctor.getId() + "-" + code.getPostTypeId());
        post.setDoctorId(doctor.getId());
        post.setPostTypeId(code.getPostTypeId());
        post.setMessage(message);
        post.setStatus(status);
        post.setSent(false);
        post.setCreatedDate(now.getDate(Strings.TIMELINE_DATE_FORMATTING));
        post.setModifiedDate(now.getDate(Strings.TIMELINE_DATE_FORMATTING));
        // Without a call, InstDocId, CycleDayId and planned keep whatever a new TimelinePost
        // starts with.
        if (call != null) {
            post.setInstDocId(call.getInstitutionDoctorId());
            post.setCycleDayId(call.getCycleDayId());
            post.setPlanned(call.isPlanned());
        }
        DataLayer.post.add(post);
    }
}
