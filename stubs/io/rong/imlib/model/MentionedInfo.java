// Stand-in for the IM SDK's mention info: whether all or some are mentioned, the mentioned user ids
// and the mention text, carried in a Parcel.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MentionedInfo implements Parcelable {
    public enum MentionedType {
        ALL, PART
    }

    private final MentionedType type;
    private final List<String> mentionedUserIdList;
    private final String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> mentionedUserIdList, String mentionedContent) {
        this.type = type;
        this.mentionedUserIdList = mentionedUserIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        dest.writeStringList(mentionedUserIdList);
        dest.writeString(mentionedContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel source) {
            String type = source.readString();
            return new MentionedInfo(type == null ? null : MentionedType.valueOf(type),
                    source.createStringArrayList(), source.readString());
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
