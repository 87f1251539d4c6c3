/*
 * Stores one meeting's settings as plain values, with getters and setters and no logic.
 */
package com.valvalio.data.infos;

public class MeetingInfo {
    /**
     * Only the id is numeric. Every other field, including counts and times, is kept as text and
     * starts empty rather than null.
     */
    private int id = 0;
    private String Account = "";
    private String MaxParticipants = "";
    private String StartTime = "";
    private String MaxDuration = "";
    private String MasterPwd = "";
    private String ConferencePwd = "";
    private String Participants = "";
    private String JoinAllowed = "";
    private String Members = "";
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		// The field names start with a capital letter, so the assignment needs no this to tell the
		// field apart from the lowercase parameter.
		Account = account;
	}
	public String getMaxParticipants() {
		return MaxParticipants;
	}
	public void setMaxParticipants(String maxParticipants) {
		MaxParticipants = maxParticipants;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getMaxDuration() {
		return MaxDuration;
	}
	public void setMaxDuration(String maxDuration) {
		MaxDuration = maxDuration;
	}
	public String getMasterPwd() {
		return MasterPwd;
	}
	public void setMasterPwd(String masterPwd) {
		MasterPwd = masterPwd;
	}
	public String getConferencePwd() {
		return ConferencePwd;
	}
	public void setConferencePwd(String conferencePwd) {
		ConferencePwd = conferencePwd;
	}
	public String getParticipants() {
		return Participants;
	}
	public void setParticipants(String participants) {
		Participants = participants;
	}
	public String getJoinAllowed() {
		return JoinAllowed;
	}
	public void setJoinAllowed(String joinAllowed) {
		JoinAllowed = joinAllowed;
	}
	public String getMembers() {
		return Members;
	}
	public void setMembers(String members) {
		Members = members;
	}
    
   
}
