// Stand-in for the IM SDK's message base: what every message carries besides its own content (user
// info, mentioned info, destruct flag and time, extra) and its JSON form under "user" and
// "mentionedInfo".
package io.rong.imlib.model;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private long destructTime;
    private String extra;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            json.putOpt("portrait", userInfo.getPortraitUri());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        return new UserInfo(optNullableString(json, "id"), optNullableString(json, "name"),
                optNullableString(json, "portrait"));
    }

    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            MentionedInfo.MentionedType type = mentionedInfo.getType();
            json.putOpt("type", type == null ? null : type.name());
            List<String> ids = mentionedInfo.getMentionedUserIdList();
            json.putOpt("userIdList", ids == null ? null : new JSONArray(ids));
            json.putOpt("mentionedContent", mentionedInfo.getMentionedContent());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        String type = optNullableString(json, "type");
        List<String> ids = null;
        JSONArray array = json.optJSONArray("userIdList");
        if (array != null) {
            ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        MentionedInfo.MentionedType mentionedType = null;
        for (MentionedInfo.MentionedType each : MentionedInfo.MentionedType.values()) {
            if (each.name().equals(type)) {
                mentionedType = each;
            }
        }
        return new MentionedInfo(mentionedType, ids, optNullableString(json, "mentionedContent"));
    }

    private static String optNullableString(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
