/*
 * Lazily created singleton that reads confirmation settings and turns them into lists of modes for
 * face-to-face and remote calls, which callers check by membership or by size. loadSettings builds
 * both lists anew, so lists obtained before a reload keep their old contents. The current call is
 * stored separately and must be set before getDoctor is used.
 */
package com.zalvolia.sfelite.utilities;

import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;

import java.util.ArrayList;

public class CallConfirmationUtil {
  private static CallConfirmationUtil instance;
  private int contactlessF2FMode;
  private int contactlessRemoteMode;
  private boolean isSignatureRequired;
  private ArrayList<CallConfirmationMode> modesF2F;
  private ArrayList<CallConfirmationMode> modesRemote;
  private Call call;
  private Doctor doctor;
  private int photoSignatureMode;

  private CallConfirmationUtil(){
    loadSettings();
  }

  public static CallConfirmationUtil getInstance() {
    if (instance == null) {
      instance = new CallConfirmationUtil();
    }
    return instance;
  }

  public void loadSettings() {
    //Check for F2F
    try{
      // A missing or non-numeric setting falls back to 0, which adds no contactless mode.
      contactlessF2FMode =
          Integer.parseInt(
              DataLayer.setting.getValue(SettingIdentifiersStrings.CONTACTLESS_F2F_MODE.name()));
    }
    catch (Exception e){
      contactlessF2FMode = 0;
    }

    //TODO: How to check for Remote?
    contactlessRemoteMode = 0;
    // This is fixed at true, so every face-to-face list contains SIGNATURE.
    isSignatureRequired = true;

    try{
      photoSignatureMode =
          Integer.parseInt(
              DataLayer.setting.getValue(
                  SettingIdentifiersStrings.ACP_CALL_REQUIRED_PHOTO_SIGNATURE.name()));
    }catch(Exception e){
      photoSignatureMode = 0;
    }

    setupF2FModes();
    setupRemoteModes();
  }

    private void setupF2FModes() {
    modesF2F = new ArrayList<>();

    // 1 adds SMS, 2 adds EMAIL and 3 adds both; any other value adds neither.
    switch (contactlessF2FMode) {
      case 1:
        modesF2F.add(CallConfirmationMode.SMS);
        break;
      case 2:
        modesF2F.add(CallConfirmationMode.EMAIL);
        break;
      case 3:
        modesF2F.add(CallConfirmationMode.SMS);
        modesF2F.add(CallConfirmationMode.EMAIL);
        break;
      default:
        break;
    }

    if (isSignatureRequired) modesF2F.add(CallConfirmationMode.SIGNATURE);

      // Values 1 to 3 all add PHOTO; getPhotoSignatureMode returns the exact value.
      if (photoSignatureMode == 1
              || photoSignatureMode == 2
              || photoSignatureMode == 3) modesF2F.add(CallConfirmationMode.PHOTO);
  }

  private void setupRemoteModes() {
    modesRemote = new ArrayList<>();

    switch (contactlessRemoteMode) {
      case 1:
        modesRemote.add(CallConfirmationMode.SMS);
        break;
      case 2:
        modesRemote.add(CallConfirmationMode.EMAIL);
        break;
      case 3:
        modesRemote.add(CallConfirmationMode.SMS);
        modesRemote.add(CallConfirmationMode.EMAIL);
        break;
      default:
        break;
    }
  }

    public ArrayList<CallConfirmationMode> getCallConfirmationModesF2F() {
        return modesF2F;
    }

    public ArrayList<CallConfirmationMode> getCallConfirmationModesRemote() {
        return modesRemote;
    }

    public boolean isCallConfirmationRemoteEnabled() {
        // Remote lists can only hold SMS and EMAIL, so this is true only for remote mode 3. With
        // the remote mode set to 0 in loadSettings, it returns false.
        return getCallConfirmationModesRemote().size() > 1;
    }

    public boolean isCallConfirmationF2FEnabled() {
        // SIGNATURE is always present, so this needs at least one other mode. F2F mode 0 with
        // photo mode 0 gives [SIGNATURE], which is false; F2F mode 1 gives [SMS, SIGNATURE], which
        // is true.
        return getCallConfirmationModesF2F().size() > 1;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Doctor getDoctor() {
      // A null call throws NullPointerException here.
      return DataLayer.institutionDoctorMap.getDoctor(call.getInstitutionDoctorId());
    }

    public Call getCall() {
        return call;
    }

    public boolean isRequiredF2F(CallConfirmationMode mode) {
      return modesF2F.contains(mode);
    }

    public boolean isRequiredRemote(CallConfirmationMode mode) {
      return modesRemote.contains(mode);
    }

    public int getPhotoSignatureMode() {
        return photoSignatureMode;
    }
}
