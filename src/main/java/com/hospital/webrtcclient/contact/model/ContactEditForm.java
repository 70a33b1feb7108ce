/*
 * Holds the state of a contact edit form in one Serializable object. Its text fields start as "",
 * state starts as "new", the capability flags start as true, and the call settings and profile are
 * fresh CallInfo and PersonalVmrInfo objects. isUsePersonalVmr derives its answer from the
 * profile's number. Fields are package-private, so classes in this package can also reach them
 * without the accessors.
 */
package com.hospital.webrtcclient.contact.model;

import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.hospital.webrtcclient.p2pcall.CallInfo;

import java.io.Serializable;

public  class ContactEditForm implements Serializable {
    String fullName = "";
    String hospitalName = "";
    String departmentName = "";
    String jobTitle = "";
    String mobile = "";
    String officePhone = "";
    String email = "";
    String address = "";
    String photoUrl = "";
    String pinyinKey = "";
    String remark = "";
    String birthday = "";
    String gender = "";
    String idCard = "";

    /**
     * Starts as "new" and is restored by reset; other values only arrive through setState.
     */
    String state = "new";
    /**
     * Created eagerly so getCallConfig returns a usable object until a setter or caller stores
     * something else.
     */
    CallInfo callConfig = new CallInfo();
    /**
     * Likewise created eagerly; setUserProfile can replace it with null, and isUsePersonalVmr then
     * returns false.
     */
    PersonalVmrInfo userProfile = new PersonalVmrInfo();
    String note = "";
    boolean loading = false;
    boolean submitted = false;
    /**
     * The three capability flags default to allowed, and reset restores them to true.
     */
    boolean canCall = true;
    boolean canMessage = true;
    boolean canVideo = true;
    boolean verified = false;
    String avatarPath = "";
    /**
     * Neither this nor sourceTag or avatarPath is touched by reset, so their values outlast a
     * reset.
     */
    String searchKey = "";
    String sourceTag = "";

    /**
     * Puts the form back to its initial values. callConfig and userProfile get new objects rather
     * than being cleared, so references a caller took earlier keep their old contents. Example:
     * after a submission, reset sets submitted to false and state to "new".
     */
    public void reset() {
        fullName = "";
        hospitalName = "";
        departmentName = "";
        jobTitle = "";
        mobile = "";
        officePhone = "";
        email = "";
        address = "";
        photoUrl = "";
        pinyinKey = "";
        remark = "";
        birthday = "";
        gender = "";
        idCard = "";
        state = "new";
        callConfig = new CallInfo();
        userProfile = new PersonalVmrInfo();
        note = "";
        loading = false;
        submitted = false;
        canCall = true;
        canMessage = true;
        canVideo = true;
        verified = false;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setUserProfile(PersonalVmrInfo userProfile) {
        this.userProfile = userProfile;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setCanCall(boolean canCall) {
        this.canCall = canCall;
    }

    public String getMobile() {
        return mobile;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setCanMessage(boolean canMessage) {
        this.canMessage = canMessage;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCanVideo(boolean canVideo) {
        this.canVideo = canVideo;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public boolean isCanCall() {
        return canCall;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isCanMessage() {
        return canMessage;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isCanVideo() {
        return canVideo;
    }

    public String getNote() {
        return note;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public CallInfo getCallConfig() {
        return callConfig;
    }

    public void setPinyinKey(String pinyinKey) {
        this.pinyinKey = pinyinKey;
    }

    public String getState() {
        return state;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public PersonalVmrInfo getUserProfile() {
        return userProfile;
    }

    /** A new meeting takes the user's own meeting room when the user has one. */
    public boolean isUsePersonalVmr() {
        // A null profile, a null number or an empty number each give false; any non-empty number
        // gives true.
        return userProfile != null && userProfile.getNumber() != null && !userProfile.getNumber().isEmpty();
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPinyinKey() {
        return pinyinKey;
    }

    public String getRemark() {
        return remark;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHospitalName() {
        return hospitalName;
    }
}
