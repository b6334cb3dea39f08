package com.zalvolia.sfelite.constants;

/**
 * Contains general status definitions for the application.
 */
public abstract class Statuses {

    /**
     * Status of a newly inserted field.
     */
    public static final int NEW = 0;
    /**
     * Status of a data that just got synchronized and sent to the server.
     */
    public static final int SENT = 1;
    /**
     * Status of a data that just got approved on the server side.
     */
    public static final int APPROVED = 2;
    /**
     * Status of a data that just got disapproved on the server side.
     */
    public static final int DISAPPROVED = 3;
    /**
     * Status of a data that just got sent to the server side. Used when adding, editing and spawning activities.
     */
    public static final int ACTIVE = 6;
    /**
     * Status of an inactive data. Used for deleting.
     */
    public static final int INACTIVE = 7;
    /**
     * Status of a deleted data.
     */
    public static final int DELETED = 8;
    /**
     * Status of an edited data.
     */
    public static final int EDITED = 15;
    /**
     *  Status of a newly incidental call created SO APPROVAL
     */
    public static final int OVERRIDEN = 12;
    /*
     * status of a data that was not complete nor incomplete. Used in sales order. Status of a call that was not completed according to the time limit.
     */
    public static final int MISSED = 14;
    /**
     * Status set when incoming log created. read flag.
     */
    public static final int MAIL_READ = 17;
    /**
     * Status set when outgoing log created. Signed flag.
     */
    public static final int SIGNED = 16;
    /**
     * Status set when approval of order is confirmed client side.
     */
    public static final int SO_APPROVED = 40;
    /**
     * Status set order is created.
     */
    public static final int SO_CREATED = 60;
    /**
     * Sales-order codes step by ten: SO_SENT_FOR_APPROVAL 30, SO_APPROVED 40, SO_DISAPPROVED 50,
     * SO_CREATED 60, INVOICE_CREATED 70, then shipment 80 and 90. Declaration order here does not
     * follow numeric order.
     */
    public static final int SHIPMENT_STARTED = 80;
    public static final int SHIPMENT_ENDED = 90;
    /**
     * Status set invoice is created.
     */
    public static final int INVOICE_CREATED = 70;
    /**
     * Status set sales order was disapproved.
     */
    public static final int SO_DISAPPROVED = 50;
    /**
     * Status set sales order was sent for approval.
     */
    public static final int SO_SENT_FOR_APPROVAL = 30;
    /**
     * Status for log type for Mail Logs Incoming.
     */
    public static final int LOG_TYPE_IN = 1;
    /**
     * Status for log type for Mail Logs Outgoing.
     */
    public static final int LOG_TYPE_OUT = 2;
    /**
     * Status of the localized draft broadcast message.
     */
    public final static int BROADCAST_MESSAGE_DRAFT = 600;
    /**
     * Status of the broadcast message that was already sent.
     */
    public final static int BROADCAST_MESSAGE_SENT = 601;
    /**
     * Status of collection object
     */
    public static final int DRAFT = 500;
    /**
     * Collection codes start at DRAFT 500. COMPLETE 501 and IMPLEMENTATION_READY 502 follow it,
     * and INCOMPLETE takes 504.
     */
    public static final int COMPLETE = 501;
    public static final int IMPLEMENTATION_READY = 502;
    /**
     * Incomplete signature
     */
    public static final int INCOMPLETE = 504;
    /**
     * UNCONFIRMED follows INCOMPLETE at 505. Values repeat across groups: LOG_TYPE_IN 1 and
     * LOG_TYPE_OUT 2 equal SENT and APPROVED, so a bare int needs its field's context.
     */
    public static final int UNCONFIRMED = 505;
    /**
     * FINALIZED is 19, outside the 500 range, so a check for 500 to 505 will not match it.
     */
    public static final int FINALIZED = 19;
    /**
     * ONGOING 8000 pairs with FINISHED 8001 below.
     */
    public static final int ONGOING = 8000;
    /*
     * Call summary status
     */
    public static final int FINISHED = 8001;
}
