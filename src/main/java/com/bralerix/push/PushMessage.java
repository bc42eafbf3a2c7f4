package com.bralerix.push;

/**
 * One push message as parsed from the push JSON and as stored in pushmsg.db (the column names of
 * push_msg_data): when it fires, what it shows and where its notification leads.
 */
public class PushMessage {
    public int pubId;
    public int msgType;
    public int trigCondition;
    /** Package names the trigger waits for, comma-separated. */
    public String trigConditionExtra;
    public int preConditionKB;
    public int preConditionNetwork;
    public String startTime;
    public String endTime;
    /** Delay in seconds before the notification shows. */
    public int trigDelay;
    public String title;
    public String subTitle;
    public String icon;
    public String image1;
    public String image2;
    public String image3;
    public String image4;
    public String image5;
    public int remindShock;
    public int remindRing;
    public int force;
    /** The notification's target, as Intent.toUri(0). */
    public String notiIntent;

    public int targetType;
    public String targetValue;
    public String themeKey;
    public int count;
    public String position;
    public int type;
    public PushRedDots redDots;
}
