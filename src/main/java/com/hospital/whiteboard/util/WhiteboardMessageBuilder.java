/*
 * Builds the JSON messages the whiteboard sends. Each message carries an operation type name and
 * the user's email, plus a message type name except for heartbeats. Whiteboard messages add the
 * screen size as page 1 of 1. Demo file messages add the file id and name, and the URL and size of
 * the requested page, taken from the BoardInfo pages that DemoFileParser fills. buildJson and
 * buildJsonForPage both delegate to fillJson.
 */
package com.hospital.whiteboard.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.whiteboard.drawview.types.DrawOperationType;
import com.hospital.whiteboard.drawview.types.MessageType;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.model.Page;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardMessageBuilder {


    /**
     * A null MessageType or any unlisted value gives an empty string.
     */
    private static String messageTypeName (MessageType messageType) {
        if (MessageType.onStartWhiteboard.equals(messageType)) {
            return "onStartWhiteboard";
        } else if (MessageType.onEndWhiteboard.equals(messageType)) {
            return "onEndWhiteboard";
        } else if (MessageType.onDraw.equals(messageType)) {
            return "onDraw";
        } else if (MessageType.go.equals(messageType)) {
            return "go";
        } else if (MessageType.prior.equals(messageType)) {
            return "prior";
        } else if (MessageType.next.equals(messageType)) {
            return "next";
        }
        return "";
    }

    /**
     * Any other value, null included, is named hartBeat.
     */
    private static String operationTypeName (DrawOperationType drawOperationType) {
        if (DrawOperationType.whiteBoard.equals(drawOperationType)) {
            return "whiteBoard";
        } else if (DrawOperationType.demoFile.equals(drawOperationType)) {
            return "demoFile";
        } else {
            return "hartBeat";
        }
    }


    /**
     * With no message type, a non-heartbeat message gets an empty messageType. It also gets an
     * empty BoardInfo and page 1.
     */
    public static JSONObject buildJson(Context context, DrawOperationType operationType) {
        return fillJson(context, operationType, null, new BoardInfo(), 1);
    }

    public static JSONObject buildJsonForPage(Context context, DrawOperationType operationType, MessageType messageType, BoardInfo boardInfo, int page) {
        return fillJson(context, operationType, messageType, boardInfo, page);
    }

    public static JSONObject fillJson(Context context, DrawOperationType operationType, MessageType messageType, BoardInfo boardInfo, int page) {
        JSONObject jsonObject = new JSONObject();

        String operationTypeStr = operationTypeName(operationType);
        String messageTypeStr = messageTypeName(messageType);

        try {
            jsonObject.put("operationType", operationTypeStr);
            jsonObject.put("userId", MyApplication.getInstance().getUserInfo().getEmail());
            if (!DrawOperationType.hartBeat.equals(operationType)) {
                jsonObject.put("messageType", messageTypeStr);
            }
            final DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);

            if (DrawOperationType.whiteBoard.equals(operationType)) {
                jsonObject.put("width", dm.widthPixels);
                jsonObject.put("height", dm.heightPixels);
                jsonObject.put("page", 1);
                jsonObject.put("totalPageNum", 1);
            }

            if (DrawOperationType.demoFile.equals(operationType)) {
                Logger.t("DrawUtils").d("getDataJson Page" + page);
                // fileName comes from the title, which DemoFileParser fills from the id key.
                jsonObject.put("fileId", boardInfo.getAuthor());
                jsonObject.put("fileName", boardInfo.getTitle());

                // Pages are matched on x, which holds the item's page number. Only the first match
                // is used, and with no match the URL, size and page fields are left out.
                // totalPageNum counts entries, so pages 1, 2 and 4 give 3.
                for (Page item : boardInfo.getPages()) {
                    if (item.getX() == page) {
                        jsonObject.put("fileUrl", item.getGroup());
                        // DemoFileParser keeps width in y and height in width, so these lines send
                        // each back under its own key, as doubles.
                        double width = item.getWidth();
                        jsonObject.put("width", (double) item.getY());
                        jsonObject.put("height", width);
                        jsonObject.put("page", page);
                        jsonObject.put("totalPageNum", boardInfo.getPages().size());
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException ends filling early, and the partly built object is still returned.
            e.printStackTrace();
        }
        Logger.t("DrawUtils").d(jsonObject);
        return jsonObject;
    }

}
