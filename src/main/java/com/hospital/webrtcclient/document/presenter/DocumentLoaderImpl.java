/*
 * Loads the unread-file count for a document fragment view and posts EventBus events that carry
 * only a type. loadUnreadCount runs asynchronously through DocumentApi and reports back on the
 * view: the count through onProgressChanged, and server or network error text through
 * onNameChanged.
 */
package com.hospital.webrtcclient.document.presenter;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.view.DocumentFragmentView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document加载器，为DocumentFragment的View加载内容，
 * eg: 未读文件个数
 */
public class DocumentLoaderImpl implements DocumentLoader{
    /**
     * Used only as the logger tag.
     */
    private String tag = "DocumentFragment";
    private DocumentFragmentView view;

    public DocumentLoaderImpl(DocumentFragmentView view){
        this.view = view;
    }

    @Override
    public void loadUnreadCount() {
        // 获取未读文件个数
        DocumentApi.getUnreadDocumentNum(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(tag).d(result);
                try {
                    JSONObject data = (JSONObject)result;

                    if (data.getBoolean("success")) {
                        // A success without a "data" key updates nothing; otherwise the count is
                        // read as an int and passed with the fixed first argument 1.
                        if (CommonUtils.hasKey(data,"data")) {
                            view.onProgressChanged(1, data.getInt("data"));
                        }
                    }
                    else {
                        // A refusal with an empty msg shows nothing; a missing msg throws a
                        // JSONException, which is caught below.
                        if (!CommonUtils.isEmpty(data.getString("msg"))){
                            view.onNameChanged(data.getString("msg"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errStr) {
                Logger.t(tag).d(errStr);
                // Empty error text is not shown.
                if (!CommonUtils.isEmpty(errStr)){
                    view.onNameChanged(errStr);
                }
            }
        });
    }

    @Override
    public void postEvent(Event.EventType eventType) {
        // The event carries only its type, with no document attached.
        Event event = new Event();
        event.setType(eventType);
        EventBus.getDefault().post(event);
    }
}
