/*
 * Looks up a doctor and an institution-doctor mapping by id from DataLayer once, in the
 * constructor, and exposes both. The doctor's specialization name is filled in from a
 * specialization lookup, so callers can show it directly.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.object.InstitutionDoctorMap;
import com.zalvolia.sfelite.object.Specialization;

public class ContactInfoDetailService {
    // object
    private Doctor mDoctor;
    private InstitutionDoctorMap mInstitutionDoctorMap;


    public ContactInfoDetailService(long docId, long InstDocMapId) {
        //init data
        initContactData(docId,InstDocMapId);
    }

    private void initContactData(long docId, long instDocMapId) {
        // doctor
        mDoctor = DataLayer.doctor.get(docId);
        // Resolved from the doctor's stored specialization id; when nothing is found, the doctor
        // keeps its current values.
        Specialization specialization = (Specialization) DataLayer.specialization.get(mDoctor.getSpecializationId());
        if(specialization!=null){
            mDoctor.setSpecializationId(specialization.getId());
            mDoctor.setSpecialization(specialization.getName());
        }
        // institution doc map
        mInstitutionDoctorMap = DataLayer.institutionDoctorMap.get(instDocMapId);
    }

    public Doctor getDoctor() {
        return mDoctor;
    }

    public InstitutionDoctorMap getInstitutionDoctorMap() {
        return mInstitutionDoctorMap;
    }
}
