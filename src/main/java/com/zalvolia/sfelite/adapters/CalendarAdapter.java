/*
 * Shows a cycle as a week-aligned grid of date cells in a RecyclerView. The constructor turns the
 * first and last entries of the cycle-day map into a run of Calendar days, padded back to Sunday
 * and forward to whole weeks. Each bind formats its cell's day as a yyyy-MM-dd key and looks it up
 * in that map, and in the plot maps or the DataLayer counts, to draw the date, a count and an
 * indicator. A cell with a cycle day carries it as its tag, and a tap hands that day to the
 * listener.
 */
package com.zalvolia.sfelite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Cycle;
import com.zalvolia.sfelite.object.CycleDay;
import com.zalvolia.sfelite.object.DayType;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private Context mContext;
    private CalendarAdapterListener mListener;
    /**
     * One Calendar per grid cell in display order, built once by prepareCalendarDays, so positions
     * do not change after construction.
     */
    private List<Calendar> mDays;

    private Enums.ModuleMode mModuleMode;
    private Enums.CategoryMode mCalendarCategoryMode;

    /**
     * Keyed by yyyy-MM-dd strings, as onBindViewHolder looks them up; insertion order matters
     * because the first and last entries give the grid's start and end.
     */
    private LinkedHashMap<String, CycleDay> mCycleDays;
    private Cycle mCycle;
    private long mInstitutionDoctorMapId = 0;
    private long mActivityId = 0;

    private CycleDay mSelectedCycleDay;
    /**
     * Outer keys are yyyy-MM-dd dates; in MCP mode the size of a date's inner map is the count
     * shown in that cell, and a non-null inner map in the other category shows the indicator.
     */
    private HashMap<String, HashMap<String, Boolean>> mActivityMappingCount, mContactMappingCount;

    public CalendarAdapter(Context context, CalendarAdapterListener listener, LinkedHashMap<String, CycleDay> cycleDays, Cycle cycle, CycleDay selectedCycleDay, HashMap<String, HashMap<String, Boolean>> contactMapping, HashMap<String, HashMap<String, Boolean>> activityMapping, Enums.ModuleMode moduleMode, Enums.CategoryMode categoryMode) {
        mContext = context;
        mListener = listener;
        mCycleDays = cycleDays;
        mCycle = cycle;
        mSelectedCycleDay = selectedCycleDay;
        mContactMappingCount = contactMapping;
        mActivityMappingCount = activityMapping;
        mModuleMode = moduleMode;
        mCalendarCategoryMode = categoryMode;

        // Must run here because getItemCount and onBindViewHolder read mDays; cycleDays needs at
        // least one entry or the index lookup fails.
        prepareCalendarDays();
    }

    private void prepareCalendarDays() {
        mDays = new ArrayList<Calendar>();
        // Fill the days before the start date back to the preceding Sunday
        Calendar startDate = DateUtils.convertToCalendar(mCycleDays.get(mCycleDays.keySet().toArray(new String[0])[0]).getDate(), "yyyy-MM-dd");
        // Start and end come from the first and last keys in insertion order, not from sorting, so
        // the map must be filled in date order.
        Calendar endDate = DateUtils.convertToCalendar(mCycleDays.get(mCycleDays.keySet().toArray(new String[0])[mCycleDays.size() - 1]).getDate(), "yyyy-MM-dd");
        // Calendar numbers Sunday as 1, so this is the count of padding days: a Wednesday start
        // (4) gives 3 cells for Sunday to Tuesday, and a Sunday start gives none.
        int startDayOfCalendar = startDate.get(Calendar.DAY_OF_WEEK) - 1;
        int calendarDuration = DateUtils.getDayDifference(startDate, endDate);
        for (int i = startDayOfCalendar; i > 0; i--) {
            // Each cell gets its own clone because Calendar.add changes the instance in place.
            Calendar cal = (Calendar) startDate.clone();
            cal.add(Calendar.DATE, -i);
            mDays.add(cal);
        }
        // i = 0 is the start date itself, and the inclusive bound makes the last cell land
        // calendarDuration days after it.
        for (int i = 0; i <= calendarDuration; i++) {
            Calendar cal = (Calendar) startDate.clone();
            cal.add(Calendar.DATE, i);
            mDays.add(cal);
        }
        // Fill remaining days
        for (int i = 1; i <= mDays.size() % 7; i++) {
            Calendar cal = (Calendar) endDate.clone();
            cal.add(Calendar.DATE, i);
            mDays.add(cal);
        }
    }

    /**
     * Only the highlight changes, but every cell is redrawn so the old selection loses its
     * background.
     */
    public void setSelectedCycleDay(CycleDay cycleDay) {
        mSelectedCycleDay = cycleDay;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selected day and both plot maps together, then redraws every cell so counts and
     * indicators follow the new maps.
     */
    public void setPlotted(CycleDay cycleDay, HashMap<String, HashMap<String, Boolean>> contactMapping, HashMap<String, HashMap<String, Boolean>> activityMapping) {
        mSelectedCycleDay = cycleDay;
        mContactMappingCount = contactMapping;
        mActivityMappingCount = activityMapping;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cellView = inflater.inflate(R.layout.item_calendar_cell, parent, false);
        return new ViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Calendar calendar = mDays.get(position);
        String isoDate = DateUtils.convertToString(calendar.getTimeInMillis(), "yyyy-MM-dd");
        String isoDate1 = DateUtils.convertToString(calendar.getTime(), "yyyy-MM-dd");
        // Null for padding cells outside the cycle; that null leads to the blocked background and
        // to taps being ignored below.
        CycleDay cycleDay = mCycleDays.get(isoDate);

        holder.tvDate.setText(DateUtils.convertToString(calendar.getTime(), "MMM d").toUpperCase());

        // Change the background of the selected date if it is selected
        if (mSelectedCycleDay != null && isoDate1.equalsIgnoreCase(mSelectedCycleDay.getDate())) {
            holder.itemView.setBackgroundResource(R.drawable.date_selected_background);
        } else {
            holder.itemView.setBackgroundResource(0);
        }

        switch (mModuleMode) {
            case ModuleModeMCP:
                switch (mCalendarCategoryMode) {
                    case Contact: {
                        HashMap<String, Boolean> contactMapping = mContactMappingCount.get(isoDate1);
                        // A date with no entry counts as 0; the indicator shows when the other
                        // category has an entry for that date, and INVISIBLE keeps its space so
                        // the cell layout does not shift.
                        int plottedCount = contactMapping != null ? contactMapping.size() : 0;
                        if (mActivityMappingCount.get(isoDate1) != null) {
                            holder.tvIndicator.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvIndicator.setVisibility(View.INVISIBLE);
                        }
                        holder.tvNumberOfPlot.setText(String.valueOf(plottedCount));
                        break;
                    }

                    case Activity: {
                        HashMap<String, Boolean> activityMapping = mActivityMappingCount.get(isoDate1);
                        int plottedCount = activityMapping != null ? activityMapping.size() : 0;
                        if (mContactMappingCount.get(isoDate1) != null) {
                            holder.tvIndicator.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvIndicator.setVisibility(View.INVISIBLE);
                        }
                        holder.tvNumberOfPlot.setText(String.valueOf(plottedCount));
                        break;
                    }

                    default:
                        break;
                }
                break;

            case ModuleModeACP: {
                // Processed counts are only queried when the matching total is positive; otherwise
                // the plotted value stays 0.
                int totalCount = DataLayer.call.getCallCountOnDate(isoDate1, 2);
                int plottedCount = 0;
                if (totalCount > 0) {
                    plottedCount = DataLayer.call.getProcessedCallCountOnDate(isoDate1, 2);
                }
                int offTerritoryCount = DataLayer.offTerritoryCallLayer.getCallCountOnDate(isoDate1, 2);
                int offTerritoryPlottedCount = 0;
                if (offTerritoryCount > 0) {
                    offTerritoryPlottedCount = DataLayer.offTerritoryCallLayer.getProcessedCallCountOnDate(isoDate1, 2);
                }

                switch (mCalendarCategoryMode) {
                    // All: the indicator shows when either layer has a positive processed count
                    // for the query with 1, and the fraction sums both layers, so 3 of 5
                    // on-territory plus 1 of 2 off-territory shows 4 over 7.
                    case All:
                        int deterailPlanCount = DataLayer.call.getProcessedCallCountOnDate(isoDate1, 1);
                        int deterailPlanCountOffTerritory = DataLayer.offTerritoryCallLayer.getProcessedCallCountOnDate(isoDate1, 1);
                        if (deterailPlanCount > 0 || deterailPlanCountOffTerritory > 0) {
                            holder.tvIndicator.setVisibility(View.VISIBLE);
                            holder.tvIndicator.setTextColor(mContext.getColor(R.color.md_yellow_700));
                        } else {
                            holder.tvIndicator.setVisibility(View.GONE);
                        }
                        plottedCount += offTerritoryPlottedCount;
                        totalCount += offTerritoryCount;
                        break;

                    // Contact: the indicator marks off-territory plotted calls, while the fraction
                    // keeps the on-territory counts only.
                    case Contact:
                        if (offTerritoryPlottedCount > 0) {
                            holder.tvIndicator.setVisibility(View.VISIBLE);
                            holder.tvIndicator.setTextColor(mContext.getColor(R.color.md_yellow_700));
                        } else {
                            holder.tvIndicator.setVisibility(View.GONE);
                        }
                        break;

                    // Activity: the reverse, with the indicator marking on-territory plotted calls
                    // and the fraction switched to the off-territory counts.
                    case Activity:
                        if (plottedCount > 0) {
                            holder.tvIndicator.setVisibility(View.VISIBLE);
                            holder.tvIndicator.setTextColor(mContext.getColor(R.color.md_yellow_700));
                        } else {
                            holder.tvIndicator.setVisibility(View.GONE);
                        }
                        totalCount = offTerritoryCount;
                        plottedCount = offTerritoryPlottedCount;
                        break;

                    default:
                        totalCount = 0;
                        plottedCount = 0;
                        break;
                }
                // The format resource receives the plotted count first, then the total.
                holder.tvNumberOfPlot.setText(String.format(String.valueOf(mContext.getResources().getString(R.string.calendar_fraction_format)), plottedCount, totalCount));
                break;
            }

            default:
                break;
        }
        // The tag is read at tap time, so padding cells with a null tag ignore taps; the listener
        // is set on every bind because holders are recycled.
        holder.itemView.setTag(cycleDay);
        holder.itemView.setOnClickListener(view -> {
            if (view.getTag() != null) {
                mListener.onDateSelected((CycleDay) view.getTag());
            }
        });

        // Every path below sets the tvDate background, which a recycled holder needs in order to
        // drop the previous cell's look.
        if (cycleDay == null) {// Fill blank days
            // Blocked
            holder.tvDate.setBackgroundResource(R.drawable.date_blocked_background);
        } else {
            DayType dayType = DataLayer.dayType.get(cycleDay.getType());

            // Clears the click listener set just above, so cells of a disabled day type cannot be
            // selected.
            if (!dayType.isEnabled()) {
                holder.tvDate.setBackgroundResource(R.drawable.date_blocked_background);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            }

            // Ids 2 and 3 get the holiday background and 4 the weekend background. Other enabled
            // types are marked as today or as an ordinary valid day; other disabled types stay
            // blocked.
            switch (dayType.getId()) {
                case 2:
                case 3:
                    holder.tvDate.setBackgroundResource(R.drawable.date_holiday_background);
                    break;

                case 4:
                    holder.tvDate.setBackgroundResource(R.drawable.date_weekend_background);
                    break;

                default:
                    if (!dayType.isEnabled()) break;
                    // Today comes from TimerUtil and is formatted with the same pattern so the
                    // string comparison can match.
                    if (cycleDay.getDate().equalsIgnoreCase(DateUtils.convertToString(TimerUtil.getInstance().getCurrentDate().getDate(), "yyyy-MM-dd"))) {
                        holder.tvDate.setBackgroundResource(R.drawable.date_current_background);
                    } else {
                        holder.tvDate.setBackgroundResource(R.drawable.date_valid_background);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed after construction and always a multiple of 7, so the grid holds whole weeks.
        return mDays.size();
    }

    /**
     * Caches the cell's date, count and indicator views so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvNumberOfPlot, tvIndicator;

        public ViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvNumberOfPlot = view.findViewById(R.id.tvNumberOfPlot);
            tvIndicator = view.findViewById(R.id.tvIndicator);
        }
    }

    /**
     * Called only for cells whose tag holds a cycle day and whose day type is enabled.
     */
    public interface CalendarAdapterListener {
        void onDateSelected(CycleDay cycleDay);
    }
}
