/*
 * Holds a custom message, annotated with flag STATUS, made of a type string and a string-to-string
 * field map. It has two forms. encode() and the byte[] constructor build and read a UTF-8 JSON
 * object that also carries the inherited user, mentioned-info and extra values. writeToParcel()
 * and the Parcel constructor, used by CREATOR, move the same state plus the destruct flag and time
 * through an Android Parcel. Decoding never throws; bad input is logged.
 */
package cn.rongcloud.im.wrapper.messages.custom;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义状态消息
 */
@MessageTag(value = "RC:IWStatusMsg", flag = MessageTag.STATUS)
public class RCIMIWCustomStatusMessage extends MessageContent {
    public String messageType;
    /**
     * These key names form the JSON contract shared by encode() and the byte[] constructor.
     */
    private static final String JSON_KEY_MSG_TYPE = "msgType";
    private static final String JSON_KEY_MSG_FIELD = "msgFields";
    /**
     * 1024 * 100 = 102400 bytes. Exceeding it only produces a log entry; the data is still
     * processed.
     */
    private static final int JSON_MAX_LENGTH = 1024 * 100;
    private static final String TAG = RCIMIWCustomStatusMessage.class.getName();
    public Map<String, String> messageFields;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Map<String, String> getMessageFields() {
        return messageFields;
    }

    public void setMessageFields(Map<String, String> messageFields) {
        this.messageFields = messageFields;
    }

    public RCIMIWCustomStatusMessage(String messageType, Map<String, String> messageFields) {
        setMessageType(messageType);
        setMessageFields(messageFields);
    }

    /**
     * Must read in the same order writeToParcel writes: type, fields, user, mentioned info,
     * destruct int, destruct time, extra. A mismatch shifts every later read.
     */
    public RCIMIWCustomStatusMessage(Parcel in) {
        setMessageType(ParcelUtils.readFromParcel(in));
        setMessageFields(ParcelUtils.readMapFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
    }

    /**
     * A null array or a failed UTF-8 conversion ends construction early with nothing set.
     */
    public RCIMIWCustomStatusMessage(byte[] data) {
        String jsonStr = null;
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }
        try {
            if (data.length > JSON_MAX_LENGTH) {
                RLog.e(TAG, "RCStatusMessage length is larger than 40KB, length :" + data.length);
            }
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException", e);
        }

        if (jsonStr == null) {
            RLog.e(TAG, "jsonStr is null ");
            return;
        }
        // A value under "user" or "mentionedInfo" that is not an object makes getJSONObject throw.
        // Keys read earlier stay set, and later keys are skipped after the catch logs it.
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            if (jsObj.has(JSON_KEY_MSG_TYPE)) {
                setMessageType(jsObj.optString(JSON_KEY_MSG_TYPE));
            }
            if (jsObj.has(JSON_KEY_MSG_FIELD)) {
                resolveMsgFields(jsObj);
            }
            if (jsObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsObj.getJSONObject("user")));
            }
            if (jsObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsObj.getJSONObject("mentionedInfo")));
            }
            if (jsObj.has("extra")) {
                this.setExtra(jsObj.optString("extra"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Each value is written only when non-empty, so a message with no type and no fields
        // encodes to just the inherited values, or {}.
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getMessageType())) {
                jsonObject.put(JSON_KEY_MSG_TYPE, getMessageType());
            }
            // Example: fields {k=v} with type "s" gives {"msgType":"s","msgFields":{"k":"v"}}.
            if (messageFields != null && !messageFields.isEmpty()) {
                jsonObject.put(JSON_KEY_MSG_FIELD, encodeMessageFieldsToJson());
            }
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());
            }
            if (!TextUtils.isEmpty(getExtra())) {
                jsonObject.put("extra", getExtra());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            // Returned even above JSON_MAX_LENGTH. Null is returned only if UTF-8 encoding is
            // unsupported.
            byte[] msgData = jsonObject.toString().getBytes("UTF-8");
            if (msgData.length > JSON_MAX_LENGTH) {
                RLog.e(TAG, "RCCommandMessage length is larger than 40KB, length :" + msgData.length);
            }
            return msgData;
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getMessageType());
        ParcelUtils.writeToParcel(dest, getMessageFields());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
        ParcelUtils.writeToParcel(dest, getExtra());
    }

    /**
     * createFromParcel relies on the Parcel constructor, so it follows the same read order.
     */
    public static final Creator<RCIMIWCustomStatusMessage> CREATOR = new Creator<RCIMIWCustomStatusMessage>() {

        @Override
        public RCIMIWCustomStatusMessage createFromParcel(Parcel source) {
            return new RCIMIWCustomStatusMessage(source);
        }

        @Override
        public RCIMIWCustomStatusMessage[] newArray(int size) {
            return new RCIMIWCustomStatusMessage[size];
        }
    };

    /**
     * Puts every map entry into a new object. On a JSONException it returns null instead of a
     * partial result.
     */
    private JSONObject encodeMessageFieldsToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : messageFields.keySet()) {
                jsonObject.put(key, messageFields.get(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Fills messageFields from the msgFields key, creating a HashMap on the first entry, so an
     * empty object leaves it null.
     */
    private void resolveMsgFields(JSONObject jsObj) {
        try {
            // A nested object comes back from optString as JSON text and is parsed again. A string
            // holding JSON text is parsed the same way.
            JSONObject jo = new JSONObject(jsObj.optString(JSON_KEY_MSG_FIELD));
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stringifies each value, so the number 3 is stored as "3".
                String value = jo.optString(key);
                if (messageFields == null) {
                    messageFields = new HashMap<>();
                }
                messageFields.put(key, value);
            }
        } catch (JSONException e) {
            // Invalid msgFields text throws during parsing, so no entries are added, and the
            // constructor goes on reading user, mentionedInfo and extra.
            RLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
