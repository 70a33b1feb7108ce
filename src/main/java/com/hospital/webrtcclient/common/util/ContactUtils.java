/*
 * Turns contact JSON into ContactDetail objects and keeps the checked, blocked, deleted and
 * favorite flags in step between one contact and a list, matching entries by getLocation(). The
 * three parsers copy each present key into a fixed setter whose name differs from the key (for
 * example "name" into phone2 and "phone" into department), take hospital and title from the first
 * entry of an accounts array, and finish by deriving the sort letter through updateSortLetter. The
 * two toggle methods give single selection over a list.
 */
package com.hospital.webrtcclient.common.util;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtils {
    /**
     * Resets the deleted flag on every entry, and only entries whose location equals the logged-in
     * user's email, ignoring case, end up true. User info must be loaded first, since getEmail()
     * is dereferenced for each entry.
     */
    public static void markCurrentUser(ArrayList<ContactDetail> contacts){
        for(ContactDetail detail : contacts){
            if(MyApplication.getInstance().getUserInfo().getEmail().equalsIgnoreCase(detail.getLocation())){
                detail.setDeleted(true);
            }else{
                detail.setDeleted(false);
            }
        }
    }

    /**
     * Copies checked from the first list entry with the same location into detail; with no match,
     * detail keeps its own flag. Every list entry needs a non-null location.
     */
    public static void syncCheckedFromList(ContactDetail detail, ArrayList<ContactDetail> contacts){
        for(ContactDetail detail2 : contacts){
            if(detail2.getLocation().equals(detail.getLocation())){
                detail.setChecked(detail2.isChecked());
                break;
            }
        }
    }

    /**
     * Writes the other way round from its neighbours: the matching list entry takes detail's
     * isBlocked2 value, and detail itself is left unchanged.
     */
    public static void syncPhoneFromList(ContactDetail detail, ArrayList<ContactDetail> contacts){
        for(ContactDetail detail2 : contacts){
            if(detail2.getLocation().equals(detail.getLocation())){
                detail2.setBlocked(detail.isBlocked2());
                break;
            }
        }
    }

    /**
     * Blocked and deleted come from the matching entry, and the method returns there. Each
     * non-matching entry seen before it clears detail's blocked flag, so with no match in a
     * non-empty list blocked ends false while deleted is untouched, and an empty list changes
     * nothing. For [A, B] with B matching, A clears blocked and B then sets both flags.
     */
    public static void syncDeletedFromList(ContactDetail detail, ArrayList<ContactDetail> contacts){
        for(ContactDetail detail2 : contacts){
            if(detail2.getLocation().equals(detail.getLocation())){
                detail.setBlocked(detail2.isBlocked2());
                detail.setDeleted(detail2.isDeleted());
                return;
            }else{
                detail.setBlocked(false);
            }
        }
    }

    /**
     * Favorite becomes true as soon as an entry matches, false when a non-empty list has no match,
     * and stays as it was for an empty list.
     */
    public static void syncFavoriteFromList(ContactDetail detail, ArrayList<ContactDetail> contactList){
        for(ContactDetail detail2 : contactList){
            if(detail2.getLocation().equals(detail.getLocation())){
                detail.setFavorite(true);
                break;
            }else{
                detail.setFavorite(false);
            }
        }
    }

    /**
     * Every key is optional; a JSONException is caught and the partly filled contact is returned,
     * whereas the two person parsers return a new empty ContactDetail instead.
     */
    public static ContactDetail parseCompanyContact(ContactDetail contactDetail, JSONObject jsonObj) {
        // Starts empty; it is only read when one of the two accounts keys was found.
        JSONArray accountArray = new JSONArray();

        try {
            if (CommonUtils.hasKey(jsonObj, "id")) {
                contactDetail.setLocation(jsonObj.getString("id"));
            }

            if (CommonUtils.hasKey(jsonObj, "firstLetter")) {
                contactDetail.setName(jsonObj.getString("firstLetter"));
            }

            if(CommonUtils.hasKey(jsonObj,"userId")){
                String userId = jsonObj.getString("userId");
                if(!CommonUtils.isEmpty(userId)){
                    contactDetail.setJob(userId);
                }
            }

            if (CommonUtils.hasKey(jsonObj, "name")) {
                contactDetail.setPhone2(jsonObj.getString("name"));
            }

            if (CommonUtils.hasKey(jsonObj, "email")) {
                contactDetail.setNickname(jsonObj.getString("email"));
            }

            if (CommonUtils.hasKey(jsonObj, "phone")) {
                contactDetail.setDepartment(jsonObj.getString("phone"));
            }

            if (CommonUtils.hasKey(jsonObj, "deptName")) {
                contactDetail.setHeadImage(jsonObj.getString("deptName"));
            }

            if(jsonObj.has("headImageUrl")){
                String headUrl = jsonObj.getString("headImageUrl");

                // The head image value is substituted into the format string that buildH5Url
                // builds from R.string.head_url.
                contactDetail.setAvatarUrl(String.format(MyApplication.getInstance().buildH5Url(R.string.head_url),headUrl));
            }

            if (CommonUtils.hasKey(jsonObj, "wholePut")) {
                contactDetail.setCode(jsonObj.getString("wholePut"));
            }

            // Company entries always get phone and priority "0", person entries get "1", and
            // parseContactWithSource takes both from "source".
            contactDetail.setPhone("0");
            contactDetail.setPriority("0");
            contactDetail.setType(ContactDetail.ContactType.ptCompany);

            boolean hadAccounts = false;
            // Both key spellings, "accouts" and "accounts", are accepted; when both are present,
            // "accouts" is used.
            if (CommonUtils.hasKey(jsonObj, "accouts")) {
                hadAccounts = true;
                accountArray = jsonObj.getJSONArray("accouts");
            } else if(CommonUtils.hasKey(jsonObj,"accounts")){
                hadAccounts = true;
                accountArray = jsonObj.getJSONArray("accounts");
            }

            if (hadAccounts && accountArray.length() > 0) {
                // Only the first account is read; "address" is preferred, then "account", and
                // failing both, hospital becomes "".
                JSONObject j = (JSONObject) accountArray.get(0);

                if(CommonUtils.hasKey(j,"address")){
                    contactDetail.setHospital(j.getString("address"));
                }else if(CommonUtils.hasKey(j,"account")){
                    contactDetail.setHospital(j.getString("account"));
                }else{
                    contactDetail.setHospital("");
                }

                if(CommonUtils.hasKey(j,"status")){
                    contactDetail.setTitle(j.getString("status"));
                }
            }

            // With no usable address, the raw text of the accounts value is stored as hospital.
            // getHospital() must be non-null here because isEmpty() is called on it directly. An
            // empty array gives hospital "[]", which this method keeps, while the person parsers
            // clear it.
            if(contactDetail.getHospital().isEmpty()|| CommonUtils.isEmpty(contactDetail.getHospital())){
                if (CommonUtils.hasKey(jsonObj, "accouts")) {
                    String hospital = jsonObj.getString("accouts");
                    contactDetail.setHospital(hospital);
                }else if(CommonUtils.hasKey(jsonObj,"accounts")){
                    String hospital = jsonObj.getString("accounts");
                    contactDetail.setHospital(hospital);
                }
            }
            updateSortLetter(contactDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contactDetail;
    }

    public static ContactDetail parsePersonContact(ContactDetail contactDetail, JSONObject jsonObj) {
        try {
            // "id" is read without hasKey, so a missing id throws, and the catch returns a new
            // empty ContactDetail rather than the partial one.
            contactDetail.setLocation(jsonObj.getString("id"));

            if(CommonUtils.hasKey(jsonObj,"userId")){
                String userId = jsonObj.getString("userId");
                if(!CommonUtils.isEmpty(userId)){
                    contactDetail.setJob(userId);
                }
            }

            if (CommonUtils.hasKey(jsonObj, "name")) {
                contactDetail.setPhone2(jsonObj.getString("name"));
            }

            if (CommonUtils.hasKey(jsonObj, "email")) {
                contactDetail.setNickname(jsonObj.getString("email"));
            }

            if (CommonUtils.hasKey(jsonObj, "phone")) {
                contactDetail.setDepartment((jsonObj.getString("phone")));
            }

            if(CommonUtils.hasKey(jsonObj,"deptName")){
                contactDetail.setHeadImage(jsonObj.getString("deptName"));
            }

            if(CommonUtils.hasKey(jsonObj,"positionName")){
                contactDetail.setPinyin(jsonObj.getString("positionName"));
            }

            if(CommonUtils.hasKey(jsonObj,"number")){
                contactDetail.setEmail(jsonObj.getString("number"));
            }

            if(CommonUtils.hasKey(jsonObj,"headImageUrl")){
                String headUrl = jsonObj.getString("headImageUrl");
                contactDetail.setAvatarUrl(String.format(MyApplication.getInstance().buildH5Url(R.string.head_url),headUrl));
            }

            if (CommonUtils.hasKey(jsonObj, "firstLetter")) {
                contactDetail.setName(jsonObj.getString("firstLetter"));
            }

            if (CommonUtils.hasKey(jsonObj, "wholePut")) {
                contactDetail.setCode(jsonObj.getString("wholePut"));
            }

            // Only the "accounts" spelling is read here, and the first entry has no "account"
            // fallback as it does in parseCompanyContact.
            if (CommonUtils.hasKey(jsonObj, "accounts")) {
                JSONArray accountArray = jsonObj.getJSONArray("accounts");

                if (accountArray.length() > 0) {
                    JSONObject j = (JSONObject) accountArray.get(0);
                    if(CommonUtils.hasKey(j,"address")){
                        contactDetail.setHospital(j.getString("address"));
                    }
                    if(CommonUtils.hasKey(j,"status")){
                        contactDetail.setTitle(j.getString("status"));
                    }
                }

                if(contactDetail.getHospital().isEmpty()||CommonUtils.isEmpty(contactDetail.getHospital())){
                    contactDetail.setHospital(jsonObj.getString("accounts"));
                }
            }

            // An empty accounts array reaches here as the text "[]" from the fallback above and is
            // turned back into "".
            if("[]".equalsIgnoreCase(contactDetail.getHospital())){
                contactDetail.setHospital("");
            }

            contactDetail.setPhone("1");
            contactDetail.setPriority("1");
            contactDetail.setType(ContactDetail.ContactType.ptPerson);
            updateSortLetter(contactDetail);
        } catch (JSONException e) {
            e.printStackTrace();
            contactDetail = new ContactDetail();
        }

        return contactDetail;
    }

    /**
     * Sets the index letter from the first character of the spelling of getPhone(). For example,
     * a spelling of "zhang" gives "Z", and a spelling that starts with a digit, or is empty, gives
     * "#".
     */
    public static void updateSortLetter(ContactDetail  contactDetail){
        String selling = CharacterParser.getInstance().toPinyin(contactDetail.getPhone());
        String catalog;
        // 分类标签
        String remark;
        // The length test comes first so that substring(0, 1) never runs on an empty string.
        if (selling.length() > 0 && (catalog = selling.substring(0, 1).toUpperCase()).matches("[A-Z]")) {// 分类依据
            remark = catalog.toUpperCase();
        } else {
            remark = "#";
        }
        contactDetail.setRemark(remark);
    }

    /**
     * Only the first non-empty field of detail decides: location against location, else nickname
     * against nickName, else department against job. A detail with location "" and nickname "a@b"
     * matches only when nickName is "a@b", and a detail with all three fields empty never matches.
     */
    public static boolean matchContact(String location, String nickName, String job, ContactDetail detail){
        if(!CommonUtils.isEmpty(detail.getLocation())){
            return detail.getLocation().equals(location);
        }else if(!CommonUtils.isEmpty(detail.getNickname())){
            return detail.getNickname().equals(nickName);
        }else if(!CommonUtils.isEmpty(detail.getDepartment())){
            return detail.getDepartment().equals(job);
        }else{
            return false;
        }
    }

    /**
     * Uses the same field mapping as parsePersonContact, except that "userId" goes to location and
     * "id" goes to job, the reverse of that method.
     */
    public static ContactDetail parseContactWithSource(ContactDetail contactDetail, JSONObject jsonObj){
        try {
            if(CommonUtils.hasKey(jsonObj,"userId")){
                contactDetail.setLocation(jsonObj.getString("userId"));
            }

            if(CommonUtils.hasKey(jsonObj,"id")){
                String userId = jsonObj.getString("id");
                if(!CommonUtils.isEmpty(userId)){
                    contactDetail.setJob(userId);
                }
            }

            if (CommonUtils.hasKey(jsonObj, "name")) {
                contactDetail.setPhone2(jsonObj.getString("name"));
            }

            if (CommonUtils.hasKey(jsonObj, "email")) {
                contactDetail.setNickname(jsonObj.getString("email"));
            }

            if (CommonUtils.hasKey(jsonObj, "phone")) {
                contactDetail.setDepartment((jsonObj.getString("phone")));
            }

            if(CommonUtils.hasKey(jsonObj,"deptName")){
                contactDetail.setHeadImage(jsonObj.getString("deptName"));
            }

            if(CommonUtils.hasKey(jsonObj,"positionName")){
                contactDetail.setPinyin(jsonObj.getString("positionName"));
            }

            if(CommonUtils.hasKey(jsonObj,"number")){
                contactDetail.setEmail(jsonObj.getString("number"));
            }

            if(CommonUtils.hasKey(jsonObj,"headImageUrl")){
                String headUrl = jsonObj.getString("headImageUrl");
                contactDetail.setAvatarUrl(String.format(MyApplication.getInstance().buildH5Url(R.string.head_url),headUrl));
            }

            if (CommonUtils.hasKey(jsonObj, "firstLetter")) {
                contactDetail.setName(jsonObj.getString("firstLetter"));
            }

            if (CommonUtils.hasKey(jsonObj, "wholePut")) {
                contactDetail.setCode(jsonObj.getString("wholePut"));
            }

            if (CommonUtils.hasKey(jsonObj, "accounts")) {
                JSONArray accountArray = jsonObj.getJSONArray("accounts");

                if (accountArray.length() > 0) {
                    JSONObject j = (JSONObject) accountArray.get(0);
                    if(CommonUtils.hasKey(j,"address")){
                        contactDetail.setHospital(j.getString("address"));
                    }
                    if(CommonUtils.hasKey(j,"status")){
                        contactDetail.setTitle(j.getString("status"));
                    }
                }

                if(contactDetail.getHospital().isEmpty()||CommonUtils.isEmpty(contactDetail.getHospital())){
                    contactDetail.setHospital(jsonObj.getString("accounts"));
                }
            }

            if("[]".equalsIgnoreCase(contactDetail.getHospital())){
                contactDetail.setHospital("");
            }

            // Without "source", phone and priority keep whatever the passed contact already held.
            if(CommonUtils.hasKey(jsonObj,"source")){
                contactDetail.setPhone(jsonObj.getString("source"));
                contactDetail.setPriority(jsonObj.getString("source"));
            }

            contactDetail.setType(ContactDetail.ContactType.ptPerson);
            updateSortLetter(contactDetail);
        } catch (JSONException e) {
            e.printStackTrace();
            contactDetail = new ContactDetail();
        }

        return contactDetail;
    }

    /**
     * Gives single selection by department: each matching entry flips checked, every other checked
     * entry is unchecked, and each entry unchecked here is made visible. If nothing matched,
     * detail is checked and appended. For [A checked, B unchecked], toggling B leaves A unchecked
     * and visible and B checked, and toggling B again unchecks it.
     */
    public static void toggleCheckedByDepartment(ContactDetail detail, ArrayList<ContactDetail> contacts){
        boolean exists = false;
        for(int i = 0; i < contacts.size(); i++){
            if(contacts.get(i).getDepartment().equals(detail.getDepartment())){
                exists = true;
                if(contacts.get(i).isChecked()){
                    contacts.get(i).setChecked(false);
                    contacts.get(i).setVisible(true);
                }else{
                    contacts.get(i).setChecked(true);
                }
            }else{
                if(contacts.get(i).isChecked()){
                    contacts.get(i).setChecked(false);
                    contacts.get(i).setVisible(true);
                }
            }
        }

        if(!exists){
            detail.setChecked(true);
            contacts.add(detail);
        }
    }


    /**
     * The same single-selection toggle as toggleCheckedByDepartment, but entries are matched by
     * location.
     */
    public static void toggleCheckedByLocation(ContactDetail detail, ArrayList<ContactDetail> contacts){
        boolean exists = false;
        for(int i = 0; i < contacts.size(); i++){
            if(contacts.get(i).getLocation().equals(detail.getLocation())){
                exists = true;
                if(contacts.get(i).isChecked()){
                    contacts.get(i).setChecked(false);
                    contacts.get(i).setVisible(true);
                }else{
                    contacts.get(i).setChecked(true);
                }
            }else{
                if(contacts.get(i).isChecked()){
                    contacts.get(i).setChecked(false);
                    contacts.get(i).setVisible(true);
                }
            }
        }

        if(!exists){
            detail.setChecked(true);
            contacts.add(detail);
        }
    }
}
