/*
 * A plain mutable holder with a getter and setter for each field and no checks on any value. Each
 * field lines up with a column of the events table, and the long and boolean fields are kept there
 * as INTEGER. The seqNum, timestamp and p3/p4 values are longs, while lo, lu, lx and ly are ints.
 */
package com.cybeto.sdk.common.event;

/**
 * One tracking event as stored in the events table and uploaded by the api client. lo, lu, lx and
 * ly are left out of the upload while they are -1.
 */
public class TrackingEvent {

    /**
     * Filled from the events table's autoincrement key, so a new event's value is only meaningful
     * once it has been stored.
     */
    private long seqNum;

    /**
     * Column added by the version-3 upgrade.
     */
    private String reportingId;

    private String publisherId;

    private String advertiserId;

    private String appVersion;

    private String libVersion;

    private String osVersion;

    private String deviceModel;

    private String type;

    /**
     * This boolean and jailbroken are stored as INTEGER columns.
     */
    private boolean wifi;

    private boolean jailbroken;

    private long timestamp;

    private String p1;

    private String p2;

    private long p3;

    private long p4;

    private String p5;

    private String p6;

    private String data;

    /**
     * This field and campaignId were added in version 4, where the campaignId column defaults to
     * 0, which is also the field's default here.
     */
    private String servingId;

    private long campaignId;

    /**
     * These four match their columns' DEFAULT -1, so an unset value means the same thing in memory
     * and in a stored row.
     */
    private int lo = -1;

    private int lu = -1;

    private int lx = -1;

    private int ly = -1;

    /**
     * Column added by the version-5 upgrade, along with the four fields above.
     */
    private String adUnitId;

    public long getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(long seqNum) {
        this.seqNum = seqNum;
    }

    public String getReportingId() {
        return reportingId;
    }

    public void setReportingId(String reportingId) {
        this.reportingId = reportingId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getLibVersion() {
        return libVersion;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Named get rather than is, like getJailbroken.
     */
    public boolean getWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean getJailbroken() {
        return jailbroken;
    }

    public void setJailbroken(boolean jailbroken) {
        this.jailbroken = jailbroken;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public long getP3() {
        return p3;
    }

    public void setP3(long p3) {
        this.p3 = p3;
    }

    public long getP4() {
        return p4;
    }

    public void setP4(long p4) {
        this.p4 = p4;
    }

    public String getP5() {
        return p5;
    }

    public void setP5(String p5) {
        this.p5 = p5;
    }

    public String getP6() {
        return p6;
    }

    public void setP6(String p6) {
        this.p6 = p6;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getServingId() {
        return servingId;
    }

    public void setServingId(String servingId) {
        this.servingId = servingId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public int getLo() {
        return lo;
    }

    /**
     * Takes any int. Setting -1 again puts the field back in its unset state.
     */
    public void setLo(int lo) {
        this.lo = lo;
    }

    public int getLu() {
        return lu;
    }

    public void setLu(int lu) {
        this.lu = lu;
    }

    public int getLx() {
        return lx;
    }

    public void setLx(int lx) {
        this.lx = lx;
    }

    public int getLy() {
        return ly;
    }

    public void setLy(int ly) {
        this.ly = ly;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * May be left null, and the column accepts NULL.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
