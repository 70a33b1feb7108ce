/*
 * Turns server JSON arrays into DocumentItem lists and builds the paging query object used to
 * fetch them. Each parse entry point stores its view argument in a static field. It then creates a
 * DocumentItem for every array element, runs fillDocument to copy the present keys and the nested
 * user and conference objects, and tags the item with the page, list or grid flag. fillDocument
 * also asks any stored page or list view whether the item is selected, so views remembered from
 * earlier calls affect later parses until they are replaced. The wrappers without a view argument
 * pass null, which clears the stored view of that kind.
 */
package com.hospital.webrtcclient.document.model;

import android.os.Environment;

import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.document.view.DocumentGridView;
import com.hospital.webrtcclient.document.view.DocumentListView;
import com.hospital.webrtcclient.document.view.DocumentPageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document json parse tool
 */
public class DocumentParser {

    /**
     * These are remembered across calls: each stays set after its parse returns and is replaced
     * only by the next call to the matching parseFor method, or cleared by the null-passing
     * wrapper. They are not synchronized, so parses on different threads share them.
     */
    private static DocumentPageView pageView = null;
    private static DocumentListView listView = null;
    private static DocumentGridView gridView = null;

    /**
     * Takes the text from the last dot to the end, so "report.v2.docx" gives ".docx" and dtWord. A
     * name with no dot makes substring(-1, ...) throw, and a null name throws as well; both are
     * caught, ext stays empty and the result is dtOther. Matching is case-sensitive, so ".PDF"
     * also gives dtOther.
     */
    private static DocumentItem.FileType detectFileType(String fileName) {
        String ext = "";

        try {
            ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        } catch (Exception e) {
        }

        // Makes sure the local storage directory exists
        File vedioPath = new File(Environment.getExternalStorageDirectory() + "/cci/");
        // Runs on every call, so external storage is touched for each parsed item before its type
        // is chosen.
        if (!vedioPath.exists()) {
            vedioPath.mkdirs();
        }

        switch (ext) {
            case ".docx":
            case ".doc":
                return DocumentItem.FileType.dtWord;
            case ".xls":
            case ".xlsx":
                return DocumentItem.FileType.dtExcel;
            case ".pptx":
            case ".pps":
            case ".ppt":
                return DocumentItem.FileType.dtPpt;
            case ".gif":
            case ".jpeg":
            case ".jpg":
            case ".png":
                return DocumentItem.FileType.dtJpg;
            case ".pdf":
                return DocumentItem.FileType.dtPdf;
            case ".zip":
            case ".rar":
            case ".rar5":
                return DocumentItem.FileType.dtZip;
            case ".mov":
            case ".avi":
            case ".mp4":
                return DocumentItem.FileType.dtMp4;
            case ".txt":
                return DocumentItem.FileType.dtTxt;
        }

        // Reached for any extension not listed above, including the empty one.
        return DocumentItem.FileType.dtOther;
    }

    /**
     * Copies fields into a TransferTask under the task's own setter names: host name to local
     * name, conference subject (filled from the conference id) to checksum, download URL to path,
     * duration to progress, the id as a decimal string to file type, downloadable to synced and
     * watchable to finished.
     */
    public static TransferTask toConferenceRequest(DocumentItem item) {
        TransferTask conferenceRequest = new TransferTask();

        conferenceRequest.setLocalName(item.getConference().getHostName());
        conferenceRequest.setChecksum(item.getConference().getSubject());
        conferenceRequest.setTitle(item.getFileName());
        conferenceRequest.setPath(item.getDownloadUrl());
        conferenceRequest.setSize(item.getSize());
        conferenceRequest.setProgress(item.getDuration());
        conferenceRequest.setFileType(String.valueOf(item.getId()));
        conferenceRequest.setSynced(item.isDownloadable());
        conferenceRequest.setFinished(item.isWatchable());

        return conferenceRequest;
    }

    /**
     * Stores the view before the loop so that fillDocument can query its selection for each item;
     * inPage is set only after fillDocument returns. An element that is not a JSONObject throws
     * ClassCastException, which is not caught here.
     */
    public static ArrayList<DocumentItem> parseForPageView(DocumentPageView documentPageView, JSONArray jsonArray) {
        pageView = documentPageView;
        ArrayList<DocumentItem> documents = new ArrayList<>();

        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = (JSONObject) jsonArray.get(index);
                DocumentItem item = new DocumentItem();
                fillDocument(object, item);
                item.setInPage(true);
                documents.add(item);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but the items added so far are still returned, so
            // the list can be shorter than the array.
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Works like parseForPageView but stores the list view and sets inList. A page view stored by
     * an earlier call is still consulted, though the list view's answer is applied last.
     */
    public static ArrayList<DocumentItem> parseForListView(DocumentListView documentListView, JSONArray jsonArray) {
        listView = documentListView;
        ArrayList<DocumentItem> documents = new ArrayList<>();

        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = (JSONObject) jsonArray.get(index);
                DocumentItem item = new DocumentItem();
                fillDocument(object, item);
                item.setInList(true);
                documents.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Sets inGrid before fillDocument rather than after. The stored grid view is never asked about
     * selection, so selected for grid items comes only from a page or list view still stored from
     * earlier calls.
     */
    public static ArrayList<DocumentItem> parseForGridView(DocumentGridView documentGridView, JSONArray jsonArray) {
        gridView = documentGridView;
        ArrayList<DocumentItem> documents = new ArrayList<>();

        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = (JSONObject) jsonArray.get(index);
                DocumentItem item = new DocumentItem();
                item.setInGrid(true);
                fillDocument(object, item);
                documents.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }


    /**
     * Passing null clears any page view stored by an earlier parseForPageView, so these items get
     * no page-view selection; a list view stored earlier still applies.
     */
    public static ArrayList<DocumentItem> parseDocuments(JSONArray jsonArray) {
        return parseForPageView(null, jsonArray);
    }

    /**
     * pageIndex and pageSize go out under the keys "page" and "rows".
     */
    public static JSONObject buildQueryJson(String key, boolean hasResolutionFile, boolean hasRecordFile,
                                            boolean hasShareFile, int pageIndex, int pageSize) {
        JSONObject object = new JSONObject();

        try {
            object.put("key", key);
            object.put("hasResolutionFile", hasResolutionFile);
            object.put("hasRecordFile", hasRecordFile);
            object.put("hasShareFile", hasShareFile);
            object.put("page", pageIndex);
            object.put("rows", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Copies each listed key only when CommonUtils.hasKey reports it, so absent keys leave
     * DocumentItem's defaults in place. All steps run in order inside one try: a JSONException,
     * for example a key holding a value of the wrong type, stops filling at that point, and the
     * item keeps only the fields set before it.
     */
    private static void fillDocument(JSONObject object, DocumentItem item) {
        try {
            if (CommonUtils.hasKey(object, "id"))
                item.setId(object.getInt("id"));

            if (CommonUtils.hasKey(object, "createDatetime"))
                item.setCreateTime(object.getLong("createDatetime"));

            if (CommonUtils.hasKey(object, "pidPath"))
                item.setPidPath(object.getString("pidPath"));

            if (CommonUtils.hasKey(object, "fileName"))
                item.setFileName(object.getString("fileName"));
            // Runs whether or not fileName was present; with the default empty name the type is
            // dtOther.
            item.setFileType(detectFileType(item.getFileName()));

            if (CommonUtils.hasKey(object, "confFileType"))
                item.setConfFileType(object.getString("confFileType"));

            if (CommonUtils.hasKey(object, "size"))
                item.setSize(object.getInt("size"));

            if (CommonUtils.hasKey(object, "read"))
                item.setRead(object.getBoolean("read"));

            if (CommonUtils.hasKey(object, "duration"))
                item.setDuration(object.getInt("duration"));

            if (CommonUtils.hasKey(object, "url"))
                item.setUrl(object.getString("url"));

            if (CommonUtils.hasKey(object, "delFlag"))
                item.setDelFlag(object.getBoolean("delFlag"));

            if (CommonUtils.hasKey(object, "sid"))
                item.setSid(object.getString("sid"));

            if (CommonUtils.hasKey(object, "downloadUrl"))
                item.setDownloadUrl(object.getString("downloadUrl"));

            if (CommonUtils.hasKey(object, "watchable"))
                item.setWatchable(object.getBoolean("watchable"));

            if (CommonUtils.hasKey(object, "downloadable"))
                item.setDownloadable(object.getBoolean("downloadable"));

            if (CommonUtils.hasKey(object, "shareable"))
                item.setShareable(object.getBoolean("shareable"));

            if (CommonUtils.hasKey(object, "deleteable"))
                item.setDeleteable(object.getBoolean("deleteable"));

            if (CommonUtils.hasKey(object, "editable"))
                item.setEditable(object.getBoolean("editable"));

            if (CommonUtils.hasKey(object, "setable"))
                item.setSetable(object.getBoolean("setable"));

            if (CommonUtils.hasKey(object, "transfer"))
                item.setTransfer(object.getBoolean("transfer"));

            if (CommonUtils.hasKey(object, "hasDelete"))
                item.setHasDelete(object.getBoolean("hasDelete"));

            // Selection is asked of the view after the id and the other fields are set, since
            // isSelected receives the item. If both views are set, the list view's answer
            // wins.
            if (pageView != null)
                item.setSelected(pageView.isSelected(item));

            if (listView != null)
                item.setSelected(listView.isSelected(item));

            // Nested user objects map id to location, name to phone2, email to nickname,
            // positionName to pinyin, headImageUrl to avatarUrl and phone to department. A missing
            // nested key leaves that field unset on the new ContactDetail.
            if (CommonUtils.hasKey(object, "uploaderUser")) {
                ContactDetail contactDetail = new ContactDetail();
                JSONObject contactObject = new JSONObject();
                // getJSONObject throws JSONException when the value is not an object, which skips
                // every later step, including shareUser, toUser and conference.
                contactObject = object.getJSONObject("uploaderUser");

                if (CommonUtils.hasKey(contactObject, "id"))
                    contactDetail.setLocation(contactObject.getString("id"));

                if (CommonUtils.hasKey(contactObject, "name"))
                    contactDetail.setPhone2(contactObject.getString("name"));

                if (CommonUtils.hasKey(contactObject, "email"))
                    contactDetail.setNickname(contactObject.getString("email"));

                if (CommonUtils.hasKey(contactObject, "positionName"))
                    contactDetail.setPinyin(contactObject.getString("positionName"));

                if (CommonUtils.hasKey(contactObject, "headImageUrl"))
                    contactDetail.setAvatarUrl(contactObject.getString("headImageUrl"));

                if (CommonUtils.hasKey(contactObject, "phone"))
                    contactDetail.setDepartment(contactObject.getString("phone"));

                item.setUploaderUser(contactDetail);
            }

            // Uses the same field mapping as uploaderUser.
            if (CommonUtils.hasKey(object, "shareUser")) {
                ContactDetail contactDetail = new ContactDetail();
                JSONObject contactObject = new JSONObject();
                contactObject = object.getJSONObject("shareUser");

                if (CommonUtils.hasKey(contactObject, "id"))
                    contactDetail.setLocation(contactObject.getString("id"));

                if (CommonUtils.hasKey(contactObject, "name"))
                    contactDetail.setPhone2(contactObject.getString("name"));

                if (CommonUtils.hasKey(contactObject, "email"))
                    contactDetail.setNickname(contactObject.getString("email"));

                if (CommonUtils.hasKey(contactObject, "positionName"))
                    contactDetail.setPinyin(contactObject.getString("positionName"));

                if (CommonUtils.hasKey(contactObject, "headImageUrl"))
                    contactDetail.setAvatarUrl(contactObject.getString("headImageUrl"));

                if (CommonUtils.hasKey(contactObject, "phone"))
                    contactDetail.setDepartment(contactObject.getString("phone"));

                item.setShareUser(contactDetail);
            }

            // Uses the same field mapping as uploaderUser.
            if (CommonUtils.hasKey(object, "toUser")) {
                ContactDetail contactDetail = new ContactDetail();
                JSONObject contactObject = new JSONObject();
                contactObject = object.getJSONObject("toUser");

                if (CommonUtils.hasKey(contactObject, "id"))
                    contactDetail.setLocation(contactObject.getString("id"));

                if (CommonUtils.hasKey(contactObject, "name"))
                    contactDetail.setPhone2(contactObject.getString("name"));

                if (CommonUtils.hasKey(contactObject, "email"))
                    contactDetail.setNickname(contactObject.getString("email"));

                if (CommonUtils.hasKey(contactObject, "positionName"))
                    contactDetail.setPinyin(contactObject.getString("positionName"));

                if (CommonUtils.hasKey(contactObject, "headImageUrl"))
                    contactDetail.setAvatarUrl(contactObject.getString("headImageUrl"));

                if (CommonUtils.hasKey(contactObject, "phone"))
                    contactDetail.setDepartment(contactObject.getString("phone"));

                item.setToUser(contactDetail);
            }

            // The conference id is stored as the subject and its name as the host name;
            // toConferenceRequest later reads these back as checksum and local name.
            if (CommonUtils.hasKey(object, "conference")) {
                Conference conferenceDetail = new Conference();
                JSONObject conferenceObject = new JSONObject();
                conferenceObject = object.getJSONObject("conference");

                if (CommonUtils.hasKey(conferenceObject, "id"))
                    conferenceDetail.setSubject(conferenceObject.getString("id"));

                if (CommonUtils.hasKey(conferenceObject, "name"))
                    conferenceDetail.setHostName(conferenceObject.getString("name"));

                item.setConference(conferenceDetail);
            }
        } catch (
                JSONException e)

        {
            // The failure is only logged, so callers cannot tell a partly filled item from a
            // complete one.
            e.printStackTrace();
        }
    }

    /**
     * Passes null, so the stored list view is cleared before parsing; a page view stored earlier
     * can still set selected.
     */
    public static ArrayList<DocumentItem> parseDocumentsForList(JSONArray jsonArray) {
        return parseForListView(null, jsonArray);
    }

    public static ArrayList<DocumentItem> parseDocumentsForGrid(JSONArray jsonArray) {
        // Passes null, so the stored grid view is reset; items still get selection from any page
        // or list view stored earlier.
        return parseForGridView(null, jsonArray);
    }
}
