/*
 * Plain bean for four string attributes of one profile: iccid, eid, profileState and operaMark. It
 * does no validation and sets no defaults, so each field stays null until its setter is called.
 */
package com.cylalix.entity;

public class ProfileInfo {

    private String iccid;
    private String eid;
    private String profileState;
    private String operaMark;

    public String getOperaMark() {
        return operaMark;
    }

    public void setOperaMark(String operaMark) {
        this.operaMark = operaMark;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getProfileState() {
        return profileState;
    }

    public void setProfileState(String profileState) {
        this.profileState = profileState;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
