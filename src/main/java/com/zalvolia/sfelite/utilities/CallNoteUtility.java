/*
 * Builds a message listing the dates of unsent calls that lack required post-call notes. It uses
 * two mode settings and the enabled flag given at construction, and returns an empty string when
 * nothing applies.
 */
package com.zalvolia.sfelite.utilities;

import android.content.Context;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class CallNoteUtility {
  private Context context;
  private boolean isCallNoteEnabled;

  public CallNoteUtility(Context context, boolean isCallNoteEnabled){
    this.context = context;
    this.isCallNoteEnabled = isCallNoteEnabled;
  }

  public String checkErrorsForUnsentCallNotes(){
    StringBuilder results = new StringBuilder();
    boolean isFailed = false;

    int presentationMode = 0;
    try {
      // A missing or non-numeric value leaves the mode at 0, which does not trigger the check.
      presentationMode = Integer.valueOf(DataLayer.setting.getValue(13L));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    int contentMode = 0;
    try {
      contentMode = Integer.valueOf(DataLayer.setting.getValue(17L));
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Turning call notes off forces both modes to 0, so no query runs and the result is empty.
    if(!isCallNoteEnabled){
      presentationMode = 0;
      contentMode = 0;
    }

    // modes 2 and 3 require post-call notes
    isFailed =
        presentationMode == 2
            || presentationMode == 3
            || contentMode == 2
            || contentMode == 3;

    if (isFailed) {

      ArrayList<String> callnoteErrorCount = DataLayer.call.getUnsentCallDatesWithoutPostCallNotesCount(presentationMode, contentMode);

      if(callnoteErrorCount != null && callnoteErrorCount.size() > 0){
        LinkedHashSet<String> errorDuplicate = new LinkedHashSet<String>();
        errorDuplicate.addAll(callnoteErrorCount);
        // The count covers the full list, repeats included, while the dates below show each
        // distinct id once, in first-seen order. For example, ["5","5","7"] prints 3, then two
        // dates.
        results.append("\n\n")
            .append(callnoteErrorCount.size())
            .append(" ")
            .append(this.context.getString(R.string.send_call_batch_success_exception_message))
            .append(System.getProperty("line.separator"));

        for(String error : errorDuplicate){
          // Each entry is read as a cycle day id. Its date is parsed as yyyy-MM-dd and written as
          // MMM dd, yyyy; a non-numeric entry makes Long.valueOf throw.
          results.append(DateUtils.convertToString(DateUtils.convertToDate(DataLayer.cycleDay.getDate(Long.valueOf(error)), "yyyy-MM-dd"), "MMM dd, yyyy"))
              .append(System.getProperty("line.separator"));
        }
      }
    }

    return results.toString();
  }

}
