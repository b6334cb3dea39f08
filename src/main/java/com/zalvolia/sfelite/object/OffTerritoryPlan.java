/*
 * Holds one off-territory activity with its planned detail entries, the entries that were
 * cancelled, and an edited flag that callers set and read. Apart from the accessors,
 * sortDetailDates reorders the plans list in place by cycle day id. setPlans stores the given list
 * by reference, so the sort also reorders the caller's list.
 */
package com.zalvolia.sfelite.object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OffTerritoryPlan {

    private OffTerritoryCall activity;
    private ArrayList<PlanDetailOffTerritory> plans;
    private ArrayList<PlanDetailOffTerritory> plansCancelled;
    private boolean isEdited;

    public OffTerritoryCall getActivity() {
        return activity;
    }

    public void setActivity(OffTerritoryCall activity) {
        this.activity = activity;
    }

    public ArrayList<PlanDetailOffTerritory> getPlans() {
        return plans;
    }

    public void setPlans(ArrayList<PlanDetailOffTerritory> plans) {
        this.plans = plans;
    }

    public ArrayList<PlanDetailOffTerritory> getPlansCancelled() {
        return plansCancelled;
    }

    public void setPlansCancelled(ArrayList<PlanDetailOffTerritory> plansCancelled) {
        this.plansCancelled = plansCancelled;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * Only plans is sorted; plansCancelled keeps its order. Collections.sort throws
     * NullPointerException if setPlans was never called.
     */
    public void sortDetailDates() {
        Collections.sort(plans, new Comparator<PlanDetailOffTerritory>()
        {
            @Override
            public int compare(PlanDetailOffTerritory plan1, PlanDetailOffTerritory plan2)
            {
                // The ids are compared as numbers, so 9 sorts before 10. Because the sort is stable,
                // equal ids keep their order.
                return Long.compare(plan1.getCycleDayId(), plan2.getCycleDayId());
            }
        });
    }
}
