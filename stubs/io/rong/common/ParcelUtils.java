// Stand-in for the IM SDK's Parcel helpers: only the calls the messages make. A null String, map
// or Parcelable reads back as null.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelUtils {
    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static void writeToParcel(Parcel out, Map<String, String> map) {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    public static void writeToParcel(Parcel out, Parcelable value) {
        out.writeParcelable(value, 0);
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, long value) {
        out.writeLong(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static Map<String, String> readMapFromParcel(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return in.readParcelable(cls.getClassLoader(), cls);
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt();
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readLong();
    }
}
