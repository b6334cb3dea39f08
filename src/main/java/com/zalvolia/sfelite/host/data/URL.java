/*
 * Builds the full set of host web-service endpoint addresses the app calls. A few fixed addresses
 * are static constants. All others are instance fields computed once in the private constructor,
 * by appending a path either to the host base read from preferences or to that base's
 * scheme-and-server root. getInstance lazily creates and caches one instance, so every caller
 * shares the same strings and preference changes made after first use are not picked up.
 */
package com.zalvolia.sfelite.host.data;

import android.content.Context;

import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

/**
 * Description: This class contains the list of URLs the app is calling when interacting with the
 *              host web services.
 *
 */
public final class URL{

    /**
     * Fixed addresses that do not depend on the configured host, so they stay the same whatever
     * SFE_HOST_URL holds.
     */
    public static final String activation = "http://licensing.vendor-host.example/sfehostv5_license/licenseCheck.htm";
    
    public final static String importDB = "http://mms.vendor-host.example/MobileManagementSystem/postImages.htm3";
    public final static String sendDB = "http://mms.vendor-host.example/MobileManagementSystem/postImages.htm";
    public final static String sendDBBackup = "http://mms.vendor-host.example/MobileManagementSystem/postImages.htm";


    /**
     * Created on the first getInstance call and then kept in this static field, with the same
     * object returned to every later caller.
     */
    private static URL instance;
    /**
     * host and domain are public and writable, but every endpoint below is copied from host during
     * construction. Assigning host later therefore changes none of the endpoint strings.
     */
    public String host;
    public String domain;
    public final String login;
    public final String syncAll;
    public final String sync;
    public final String acpDownload;
    public final String callSend;
    public final String offTerritoryCallSend;
    public final String signatureChecker;
    public final String signatureSend;
    public final String missedCall;
    public final String beginningBalance;
    public final String materialAllocation;
    public final String salesReport;
    public final String callReport;
    public final String broadcastUpdate;
    public final String doctorUpdate;
    public final String mcpDownload;
    public final String mcpSend;
    public final String mcpStatus;
    public final String materialAcknowledgement;
    public final String signatureSend64;
    public final String updateMissedCall;
    public final String missedCallCoverageDownload;
    public final String activityProposalCheck;
    public final String activityProposalSend;
    public final String activityProposalDownload;
    public final String detailingAid;
    public final String detailingAidEmail;
    public final String timelineDownload;
    public final String timelineDownloadJSON;
    public final String timelineUpload;
    public final String collectionDownload;
    public final String collectionUpload;
    public final String formPosting;
    public final String returnUpload;
    public final String returnDownload;
    public final String priceGroupDownload;
    public final String salesOrderHeaderDownload;
    public final String salesOrderUpload;
    public final String dashboardDownload;
    public final String attendance;
    public final String broadcastMessageSend;
    public final String featuredProduct;
    public final String formPdfUpload;
    public final String callNoteDownload;
    public final String remittanceUpload;
    public final String routeValidationChecker;
    public final String routeUpload;
    public final String attendanceDownload;
    public final String callRemoteScheduleDownload;
    public final String callRemoteScheduleUpload;
    public final String salesOrderTypeDownload;
    public final String institutionTypeDownload;
    public final String checkConfirmationStatus;
    public final String noteUpload;

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static URL getInstance(Context context){
        // Only the context of the first call is used. Contexts passed on later calls are ignored
        // because the cached instance is returned as is.
        if (instance == null){
            instance = new URL(context);
        }

        return instance;
    }

    /**
     * Constructor
     *
     * @param context
     */
    private URL(Context context){
        // domain is only stored for callers; no endpoint in this class is built from it.
        domain = PreferencesManager.getInstance(context).getString("DOMAIN_URL");
        host = PreferencesManager.getInstance(context).getString("SFE_HOST_URL");

        // Paths are appended with no separator added. For these to form proper paths, host must
        // already end in a slash, e.g. a host ending in app/ yields app/login.htm.
        login = host + "login.htm";
        syncAll = host + "synchronizeAll.htm";
        sync = host + "synchronization.htm";
        acpDownload = host + "acpdownload.htm";
        callSend = host + "acpupload.htm";
        offTerritoryCallSend = host + "acpOffTerritoryUpload.htm";
        signatureChecker = host + "signatureCheck.htm";
        signatureSend = host + "postImages.htm";
        missedCall = host + "missedCall.htm";
        beginningBalance = host + "beginningBalance.htm";
        materialAllocation = host + "slpDefaultAllocation.htm";
        callReport = host + "synchronizeCallReport.htm";
        salesReport = host + "salesReportInfo.htm";
        broadcastUpdate = host + "markBroadcastMessage.htm";
        doctorUpdate = host + "doctorinfo.htm";
        mcpDownload = host + "downloadMCP.htm";
        mcpSend = host + "uploadSubmittedMCP.htm";
        mcpStatus = host + "synchronizeMCPStatus.htm";
        materialAcknowledgement = host + "uploadSLGAck.htm";
        signatureSend64 = host + "postImages64.htm";
        updateMissedCall = host + "downloadMissedCall.htm";
        missedCallCoverageDownload = host + "downloadMissedCallCoverage.htm";
        activityProposalCheck = host + "activityProposalStatus.htm";
        activityProposalSend = host + "activityProposalUpload.htm";
        activityProposalDownload = host + "activityProposalDownload.htm";
        detailingAid = host + "detailingAid.htm";
        detailingAidEmail = host + "detailingAidEmail.htm";
        timelineDownload = host + "downloadTimeline.htm";
        timelineDownloadJSON = host + "downloadTimelineJSON.htm";
        timelineUpload = host + "updateTimeline.htm";
        collectionDownload = host + "downloadCollection.htm";
        collectionUpload = host + "postCollection.htm";
        formPosting = host + "formPosting.htm";
        returnUpload = host + "postReturn.htm";
        returnDownload = host + "downloadReturns.htm";
        priceGroupDownload = host + "downloadProductUom.htm";
        salesOrderHeaderDownload = host + "soDownload.htm";
        salesOrderUpload = host + "so.htm";
        dashboardDownload = host + "dashboard.htm";
        attendance = host + "postAttendance64.htm";
        broadcastMessageSend = host + "postMessage.htm";
        featuredProduct = host + "featuredProduct.htm";
        formPdfUpload = host + "postFormPdf.htm";
        callNoteDownload = host + "callNoteDownload.htm";
        remittanceUpload = host + "postRemittance.htm";
        routeValidationChecker = host + "routeValidation.htm";
        routeUpload = host + "postRouting.htm";
        attendanceDownload = host + "attendanceDownload.htm";
        String rootUrl = host.substring(0, ordinalIndexOf(host, "/", 2) + 1);
        callRemoteScheduleDownload = rootUrl + "sfe-remote-call-plan/download";
        callRemoteScheduleUpload = rootUrl + "sfe-remote-call-plan/upload";
        salesOrderTypeDownload = rootUrl + "sfe-so-type/download";
        institutionTypeDownload = rootUrl + "sfe-institution-type/download";
        checkConfirmationStatus = rootUrl + "sfe-temp-txn-call-coverage/get";
        // Unlike the five endpoints above it, this one is built from the full host, not from
        // rootUrl.
        noteUpload = host + "noteUpload.htm";
    }

    /**
     * Returns the position of the occurrence of a string that comes after its first n
     * occurrences (n = 0 gives the first occurrence).
     * 
     * @param str 
     *          Source string
     * @param substr
     *          String(s) to be found
     * @param n
     *          The number of occurrences to skip
     * @return 
     *          The position of the first character of the substring that appears after the nth 
     *          occurrence, or -1 if there is none.
     */
    private int ordinalIndexOf(String str, String substr, int n) {
        int pos = str.indexOf(substr, -1);
        while (n-- > 0 && pos != -1) pos = str.indexOf(substr, pos+1);
        return pos;
    }

}
