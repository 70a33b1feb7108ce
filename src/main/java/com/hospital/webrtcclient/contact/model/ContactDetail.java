/*
 * Serializable bag of contact fields read by the contact adapters. They show the name through
 * getPhone, group rows by getRemark, dial getDepartment, load getAvatarUrl, key calls on
 * getLocation and draw the checked, favorite, blocked and deleted flags. Several accessors map to
 * fields with other names: getPhone and setPhone2 use mPhone, setPhone writes priority, the avatar
 * accessors use mAvatarPath and the hospital accessors use mHospitalName. String fields start as
 * "" (status and priority as "1"), so readers can call String methods on them unless a setter
 * stored null.
 */
package com.hospital.webrtcclient.contact.model;

import java.io.Serializable;

/**
 * 联系人-详情
 *
 */
public class ContactDetail implements Serializable{
	
	/**
	 * Read through isBlocked2 and written by setBlocked.
	 */
	private boolean mBlocked = false;
	private boolean mFavorite = false;
	private boolean mOnline = false;
	private String mPhone = "";
	private String mNickname = "";
	private String mDepartment = "";
	private String mEmail = "";
	private String mHospitalName = "";
	private String mTitle = "";
	private String mAvatarPath = "";
	/**
	 * ContactListAdapter takes its first character as the section key and shows it as the header,
	 * so it must be non-empty for those rows.
	 */
	private String mRemark = "";
	/** 联系人名称*/
    private String name = "";
    /** 联系人CODE*/
    private String code = "";
    /** 联系人类型*/
    private ContactType type = ContactType.ptPerson;
    private String pinyin = "";
    /** 头像*/
    private String headImage = "";
    /**
     * Used as the call id, as the avatar color key, and for the self-call check against the user's
     * email.
     */
    private String location = "";
    /**
     * ContactListAdapter shows call icons only when this is "0", unless they are forced on.
     */
    private String status = "1";
    /**
     * Written both by setPriority and by setPhone.
     */
    private String priority = "1";
    private String job = "";
    /**备注*/
    private String note = "";
    /**
     * ContactListAdapter greys the marker for deleted contacts just as it does for favorites.
     */
    private boolean deleted = false;
    /** 是否选中标记*/
    private boolean checked = false;

    private String tag = "";
    private boolean verified;
    private boolean starred;
    private boolean muted;

    private String hint = "";


    private String extraInfo = "";

    private boolean visible = true;

    private boolean previousRecorder;
    private String onlineState = "";
    private String hostFlag = "";
    private String imPhone = "";
    private boolean notifyJoin;
    private String wechat = "";


    public static enum ContactType{
        ptCompany,
        ptPerson
    }

    public String getName(){
        return name;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCode(){
        return code;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public boolean isChecked(){return checked;}

    public void setStatus(String status) {
        this.status = status;
    }
	
   public void setBlocked(boolean blocked) {
		this.mBlocked = blocked;
	}

	public boolean isDeleted() {
        return deleted;
    }

    public void setJob(String job) {
        this.job = job;
    }

	public void setOnline(boolean online) {
		this.mOnline = online;
	}

    public boolean isVisible(){
        return visible;
    }

	public String getStatus(){
		return status;
	}

    public void setHospital(String hosipitalName) {
        this.mHospitalName = hosipitalName;
    }

	public void setFavorite(boolean favorite) {
		this.mFavorite = favorite;
	}

	public String getJob() {
		return job;
	}

    public void setEmail(String email){
        this.mEmail = email;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getHospital() {
        return mHospitalName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarPath = avatarUrl;
    }

    public void setStarred(boolean starred){
        this.starred = starred;
    }

    public String getEmail(){
        return mEmail;
    }

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getAvatarUrl() {
        return mAvatarPath;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getPinyin() {
        return pinyin;
    }

	public void setPriority(String priority) {
		this.priority = priority;
	}

    public String getHeadImage() {
        return headImage;
    }

    public void setLocation(String location) {
        this.location = location;
    }

	public boolean isBlocked2() {
		return mBlocked;
	}

    /**
     * The contact's source: "0" company, "1" personal, "2" phone book; getPriority reads it back.
     */
    public void setPhone(String phone) {
        this.priority = phone;
    }

    /**
     * The adapters show this name through getPhone and take its last two characters for the
     * text avatar, so it must not be null.
     */
    public void setPhone2(String name) {
        this.mPhone = name;
    }

	public String getPriority() {
		return priority;
	}

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

	public ContactType getType() {
		return type;
	}

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getLocation() {
        return location;
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

	public String getPhone() {
		return mPhone;
	}

    public void setNote(String note) {
        this.note = note;
    }

	public String getRemark() {
		return mRemark;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

    public String getNickname() {
        return mNickname;
    }

	public String getDepartment() {
		return mDepartment;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public boolean isFavorite() {
		return mFavorite;
	}

    public boolean isVerified() {
        return verified;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isMuted(){
        return muted;
    }

    public String getHint(){
        return hint;
    }

    /** Set when the contact stops being the meeting's recorder. */
    public void setPreviousRecorder(boolean previousRecorder) {
        this.previousRecorder = previousRecorder;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public void setHostFlag(String hostFlag) {
        this.hostFlag = hostFlag;
    }

    public void setImPhone(String imPhone) {
        this.imPhone = imPhone;
    }

    public boolean isNotifyJoin() {
        return notifyJoin;
    }

    public String getWechat() {
        return wechat;
    }
}
