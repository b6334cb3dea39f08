/*
 * Read-only value pairing a utility category with a title and subtitle. All three are set once in
 * the constructor and, with no setters, never change; null arguments are stored as given.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.constants.Enums;

public class UtilityItem {
  private Enums.UtilityCategory utilityCategory;
  private String title;
  private String subtitle;

  public UtilityItem(Enums.UtilityCategory utilityCategory, String title, String subtitle) {
    this.utilityCategory = utilityCategory;
    this.title = title;
    this.subtitle = subtitle;
  }

  public Enums.UtilityCategory getUtilityCategory() {
    return utilityCategory;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }
}
