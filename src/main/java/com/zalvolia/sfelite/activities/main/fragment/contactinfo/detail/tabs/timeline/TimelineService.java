/*
 * Reads the timeline posts stored locally for one doctor through DataLayer and gives callers that
 * doctor back when they need its id.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.timeline;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.TimelinePost;

import java.util.ArrayList;
import java.util.List;

public class TimelineService {

    private Doctor mDoctor;

    public TimelineService(Doctor doctor) {
        this.mDoctor = doctor;
    }

    public Doctor getDoctor() {
        return mDoctor;
    }

    /**
     * Never returns null: a null from the data layer becomes an empty list, so the adapter can use
     * the result directly.
     */
    public List<TimelinePost> getTimelinePosts() {
        ArrayList<TimelinePost> posts = DataLayer.post.getAllByDoctor(mDoctor.getId());
        if (posts != null) {
            return posts;
        }
        return new ArrayList<>();
    }
}
