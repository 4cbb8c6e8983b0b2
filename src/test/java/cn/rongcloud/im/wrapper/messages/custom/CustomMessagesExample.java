/*
 * For each of the three message classes in turn, this reads the registration annotation, builds a
 * message through its public (String, Map) constructor, encodes it to UTF-8 JSON, and rebuilds it
 * twice: once through the byte[] constructor and once through the public static CREATOR after a
 * Parcel round trip. Everything is reached by reflection, so a class without one of these public
 * constructors, or without the public fields messageType, messageFields and CREATOR, stops the run
 * with an exception. Robolectric supplies the working Parcel.
 */
package cn.rongcloud.im.wrapper.messages.custom;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the IM SDK's part for the three kinds: registers each by its tag, sends, receives and
 * passes it between processes, printing what each step gives. Asserts nothing; run it with
 * {@code mvn -B test -Dtest=CustomMessagesExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMessagesExample {
    @Test
    public void run() throws Exception {
        // The three kinds run one after another, and each iteration builds its own message, so no
        // state carries over between kinds.
        for (Class<? extends MessageContent> kind : Arrays.asList(RCIMIWCustomCommandMessage.class,
                RCIMIWCustomNormalMessage.class, RCIMIWCustomStatusMessage.class)) {
            MessageTag tag = kind.getAnnotation(MessageTag.class);
            System.out.println("== " + kind.getSimpleName() + " registered as " + tag.value() + ", flag " + tag.flag());

            // A LinkedHashMap keeps "room" before "seat" on the sending side. The order printed
            // after receiving depends on the map the message builds.
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("room", "7");
            fields.put("seat", "B");
            MessageContent sent = kind.getConstructor(String.class, Map.class).newInstance("invite", fields);
            sent.setUserInfo(new UserInfo("u1", "Ann", "http://localhost/a.png"));
            sent.setExtra("from the example");
            // Destruct flag and time are set here so the Parcel step can show whether they
            // survive; the printed payload is not checked for them.
            sent.setDestruct(true);
            sent.setDestructTime(30L);
            byte[] payload = sent.encode();
            System.out.println("sent payload: " + new String(payload, StandardCharsets.UTF_8));

            // The cast to Object makes the byte array the single constructor argument.
            print("received", kind.getConstructor(byte[].class).newInstance((Object) payload));

            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so it must be rewound to 0
            // before createFromParcel reads from the first written value.
            parcel.setDataPosition(0);
            // get(null) reads CREATOR as a static field, so it must be public and static on each
            // kind.
            MessageContent unparcelled = (MessageContent) ((Parcelable.Creator<?>) kind.getField("CREATOR").get(null))
                    .createFromParcel(parcel);
            parcel.recycle();
            print("unparcelled", unparcelled);
            System.out.println("unparcelled destruct: " + unparcelled.isDestruct() + ", time " + unparcelled.getDestructTime());
        }
    }

    /**
     * Reads messageType and messageFields from public fields of the runtime class. getUserInfo
     * must be non-null here, which holds because run always sets a user before every step it
     * prints.
     */
    private static void print(String step, MessageContent message) throws Exception {
        UserInfo user = message.getUserInfo();
        System.out.println(step + ": type " + message.getClass().getField("messageType").get(message)
                + ", fields " + message.getClass().getField("messageFields").get(message)
                + ", user " + user.getUserId() + "/" + user.getName() + "/" + user.getPortraitUri()
                + ", extra " + message.getExtra());
    }
}
