/*
 * Turns a JSON array of demo files into BoardInfo objects. Each BoardInfo carries a list of Page
 * objects built from its demoFileItems array. parseFileList hands each element to parseFile, which
 * calls parseDemoFileItemList and parseDemoFileItem for the nested items. Every key is optional
 * and copied only when CommonUtils.hasKey reports it. Each level catches its own JSONException, so
 * bad input ends in partly filled results rather than an exception to the caller.
 */
package com.hospital.whiteboard.util;

import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.model.Page;
import com.hospital.whiteboard.state.ShareState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoFileParser {

    /**
     * Copies keys into setters with different names: id becomes the title, conferenceId the path,
     * and fileName the author name. A JSONException, such as from a non-numeric agentdaFileId,
     * stops at that key. Setters already called keep their values, and later keys, including the
     * page list, are skipped.
     */
    private static BoardInfo parseFile(JSONObject jsonObject) {

        BoardInfo boardInfo = new BoardInfo();
        try {
            if (CommonUtils.hasKey(jsonObject, "id")) {
                boardInfo.setTitle(jsonObject.getString("id"));
            }

            if (CommonUtils.hasKey(jsonObject, "createDatetime")) {
                boardInfo.setDescription(jsonObject.getString("createDatetime"));
            }

            if (CommonUtils.hasKey(jsonObject, "modifyDatetime")) {
                boardInfo.setDate(jsonObject.getString("modifyDatetime"));
            }

            if (CommonUtils.hasKey(jsonObject, "conferenceId")) {
                boardInfo.setPath(jsonObject.getString("conferenceId"));
            }
            if (CommonUtils.hasKey(jsonObject, "agentdaFileId")) {
                boardInfo.setPageCount(jsonObject.getInt("agentdaFileId"));
            }

            if (CommonUtils.hasKey(jsonObject, "uploader")) {
                boardInfo.setUrl(jsonObject.getString("uploader"));
            }

            if (CommonUtils.hasKey(jsonObject, "fileName")) {
                boardInfo.setAuthorName(jsonObject.getString("fileName"));
            }

            // The status is matched without regard to case, so "Converting" gives TRANSFERRING.
            // Unlisted text gives UNKNOWN, while an absent key leaves the state as a new BoardInfo
            // holds it.
            if (CommonUtils.hasKey(jsonObject, "fileStatus")) {

                String fileStatus;
                fileStatus = jsonObject.getString("fileStatus");
                ShareState shareState;
                if ("able".equalsIgnoreCase(fileStatus)) {
                    shareState = ShareState.ENABLE;
                } else if ("unable".equalsIgnoreCase(fileStatus)) {
                    shareState = ShareState.UNABLE;
                } else if ("converting".equalsIgnoreCase(fileStatus)) {
                    shareState = ShareState.TRANSFERRING;
                } else if ("showing".equalsIgnoreCase(fileStatus)) {
                    shareState = ShareState.SHOWING;
                } else {
                    shareState = ShareState.UNKNOWN;
                }

                boardInfo.setState(shareState);
            }

            if (CommonUtils.hasKey(jsonObject, "pidPath")) {
                boardInfo.setNote(jsonObject.getString("pidPath"));
            }

            if (CommonUtils.hasKey(jsonObject, "demoFileItems")) {
                JSONArray jsonArray = jsonObject.getJSONArray("demoFileItems");
                ArrayList<Page> pageArrayList = parseDemoFileItemList(jsonArray);
                boardInfo.setPages(pageArrayList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return boardInfo;
    }

    /**
     * Returns one BoardInfo per element, in array order, and an empty list for an empty array. If
     * an element is not a JSON object, getJSONObject throws and only the earlier elements are
     * returned. Errors inside an element are absorbed by parseFile and do not stop the loop.
     */
    public static ArrayList<BoardInfo> parseFileList(JSONArray jsonArray) {
        ArrayList<BoardInfo> boardInfos = new ArrayList<>();

        try {

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    BoardInfo boardInfo = parseFile(jsonObject1);

                    boardInfos.add(boardInfo);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return boardInfos;
    }

    /**
     * Puts page in x, width in y, height in width, demoFileId in height, itemPath in group and
     * itemName in text. WhiteboardMessageBuilder.fillJson relies on this layout when it finds a
     * page by x and reads its size back from y and width.
     */
    private static Page parseDemoFileItem(JSONObject jsonObject) {

        Page page = new Page();

        try {

            if (CommonUtils.hasKey(jsonObject, "id")) {
                page.setName(jsonObject.getString("id"));
            }
            if (CommonUtils.hasKey(jsonObject, "createDatetime")) {
                page.setLabel(jsonObject.getString("createDatetime"));
            }
            if (CommonUtils.hasKey(jsonObject, "modifyDatetime")) {
                page.setTag(jsonObject.getString("modifyDatetime"));
            }
            if (CommonUtils.hasKey(jsonObject, "itemName")) {
                page.setText(jsonObject.getString("itemName"));
            }
            if (CommonUtils.hasKey(jsonObject, "itemPath")) {
                page.setGroup(jsonObject.getString("itemPath"));
            }
            if (CommonUtils.hasKey(jsonObject, "page")) {
                page.setX(jsonObject.getInt("page"));
            }
            if (CommonUtils.hasKey(jsonObject, "width")) {
                page.setY(jsonObject.getInt("width"));
            }
            if (CommonUtils.hasKey(jsonObject, "height")) {
                page.setWidth(jsonObject.getInt("height"));
            }
            if (CommonUtils.hasKey(jsonObject, "demoFileId")) {
                page.setHeight(jsonObject.getInt("demoFileId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Keeps array order without sorting, so a page's list position need not match the page number
     * held in x.
     */
    private static ArrayList<Page> parseDemoFileItemList(JSONArray jsonArray) {

        ArrayList<Page> pageArrayList = new ArrayList<>();

        try {

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Page page = parseDemoFileItem(jsonObject1);

                    pageArrayList.add(page);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pageArrayList;
    }

}
