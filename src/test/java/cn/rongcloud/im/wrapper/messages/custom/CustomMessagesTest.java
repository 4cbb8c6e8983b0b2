/*
 * Each test runs once per row of kinds(), with the kind's expected annotation value and flag
 * passed to the constructor. The helpers build, decode, type and fields reach the kind's public
 * constructors and fields by reflection. full() builds a message with every part but destruct.
 * Together the tests check the JSON keys encode writes (msgType, msgFields, user, mentionedInfo,
 * extra), decoding and Parcel round trips, error logging for bad payloads, conversion of field
 * values to strings, and which empty parts encode leaves out.
 */
package cn.rongcloud.im.wrapper.messages.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test runs for all three kinds, reaching them by class as the IM SDK does once a kind is
 * registered.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CustomMessagesTest {
    /**
     * The name pattern "{1}" labels each run with the object name, and each row's three values go
     * to the constructor in order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {
                {RCIMIWCustomCommandMessage.class, "RC:IWCmdMsg", MessageTag.NONE},
                {RCIMIWCustomNormalMessage.class, "RC:IWNormalMsg", MessageTag.ISCOUNTED},
                {RCIMIWCustomStatusMessage.class, "RC:IWStatusMsg", MessageTag.STATUS},
        });
    }

    /**
     * The message class under test, used by every reflective helper below.
     */
    private final Class<? extends MessageContent> kind;
    private final String objectName;
    private final int flag;

    public CustomMessagesTest(Class<? extends MessageContent> kind, String objectName, int flag) {
        this.kind = kind;
        this.objectName = objectName;
        this.flag = flag;
    }

    @Test
    public void registersUnderItsObjectNameAndFlag() {
        // A kind without the annotation gives null here, so the test fails with a
        // NullPointerException rather than an assertion message.
        MessageTag tag = kind.getAnnotation(MessageTag.class);
        assertEquals(objectName, tag.value());
        assertEquals(flag, tag.flag());
    }

    @Test
    public void encodeWritesEveryPartIntoThePayload() throws Exception {
        JSONObject json = payload(full());
        assertEquals("invite", json.getString("msgType"));
        assertEquals("7", json.getJSONObject("msgFields").getString("room"));
        // The user is written under "user" with the key "id", as getJSONUserInfo in the base class
        // builds it.
        assertEquals("u1", json.getJSONObject("user").getString("id"));
        assertEquals("hello @u2", json.getJSONObject("mentionedInfo").getString("mentionedContent"));
        assertEquals("x", json.getString("extra"));
    }

    @Test
    public void decodeReadsThePayloadBack() throws Exception {
        // Round trip through the byte[] constructor: whatever encode writes must be read back into
        // the same parts.
        MessageContent message = decode(full().encode());
        assertEquals("invite", type(message));
        assertEquals(fields("room", "7", "seat", "B"), fields(message));
        assertUserAndMention(message);
        assertEquals("x", message.getExtra());
    }

    @Test
    public void parcelCarriesEveryPart() throws Exception {
        MessageContent sent = full();
        // full() leaves destruct unset, so it is set here; only the Parcel path is checked for the
        // flag and the time.
        sent.setDestruct(true);
        sent.setDestructTime(30L);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MessageContent received = (MessageContent) ((Parcelable.Creator<?>) kind.getField("CREATOR").get(null))
                .createFromParcel(parcel);
        parcel.recycle();
        // CREATOR must rebuild the same class, not a shared base type.
        assertEquals(kind, received.getClass());
        assertEquals("invite", type(received));
        assertEquals(fields("room", "7", "seat", "B"), fields(received));
        assertUserAndMention(received);
        assertTrue(received.isDestruct());
        assertEquals(30L, received.getDestructTime());
        assertEquals("x", received.getExtra());
    }

    @Test
    public void badPayloadIsLoggedAndLeavesFieldsUnset() throws Exception {
        // Three bad inputs: a null array, text that is not JSON, and a msgFields that is a number.
        // Each must leave messageFields null and log an ERROR under the class's full name.
        for (String bad : new String[] {null, "{not json", "{\"msgType\":\"t\",\"msgFields\":5}"}) {
            // Clearing the shadow log keeps an error from an earlier input from satisfying this
            // input's check.
            ShadowLog.clear();
            MessageContent message = decode(bad == null ? null : bad.getBytes(StandardCharsets.UTF_8));
            assertNull(fields(message));
            // The input itself is the assertion message, so a failure names which payload went
            // unlogged; for the null input it reads "null".
            assertTrue(bad, ShadowLog.getLogsForTag(kind.getName()).stream().anyMatch(l -> l.type == Log.ERROR));
        }
        // A msgFields that is no object fails alone: the other keys are still read.
        assertEquals("t", type(decode("{\"msgType\":\"t\",\"msgFields\":5}".getBytes(StandardCharsets.UTF_8))));
        assertNull(type(decode("{not json".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void decodeTurnsFieldValuesIntoStrings() throws Exception {
        // Example: the number 5 and the boolean true come back as the strings "5" and "true", so
        // messageFields stays a String-to-String map.
        MessageContent message = decode("{\"msgFields\":{\"n\":5,\"b\":true}}".getBytes(StandardCharsets.UTF_8));
        assertEquals(fields("n", "5", "b", "true"), fields(message));
    }

    @Test
    public void encodeLeavesOutEmptyParts() throws Exception {
        // An empty type and an empty map produce exactly "{}", so an empty string counts as
        // absent, just like a null.
        assertEquals("{}", new String(build("", new HashMap<>()).encode(), StandardCharsets.UTF_8));
        // This message has a null type, a map holding one null value and an empty extra. Only
        // msgFields is kept, with the single entry kept=1, so the JSON has length 1.
        MessageContent nullValue = build(null, fields("kept", "1", "dropped", null));
        nullValue.setExtra("");
        JSONObject json = payload(nullValue);
        assertEquals(1, json.length());
        // The key whose value was null is gone after decoding, not read back as null or as "null".
        assertEquals(fields("kept", "1"), fields(decode(nullValue.encode())));
    }

    /**
     * Sets every part the tests compare (type, two fields, user, a PART mention of u2 and u3, and
     * extra) but leaves destruct unset.
     */
    private MessageContent full() throws Exception {
        MessageContent message = build("invite", fields("room", "7", "seat", "B"));
        message.setUserInfo(new UserInfo("u1", "Ann", "http://localhost/a.png"));
        message.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Arrays.asList("u2", "u3"),
                "hello @u2"));
        message.setExtra("x");
        return message;
    }

    private static void assertUserAndMention(MessageContent message) {
        UserInfo user = message.getUserInfo();
        assertEquals(Arrays.asList("u1", "Ann", "http://localhost/a.png"),
                Arrays.asList(user.getUserId(), user.getName(), user.getPortraitUri()));
        MentionedInfo mention = message.getMentionedInfo();
        assertEquals(MentionedInfo.MentionedType.PART, mention.getType());
        assertEquals(Arrays.asList("u2", "u3"), mention.getMentionedUserIdList());
        assertEquals("hello @u2", mention.getMentionedContent());
    }

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException and
     * a repeated key keeps its last value. A null value is stored as given, which
     * encodeLeavesOutEmptyParts relies on.
     */
    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Parses the encoded bytes as UTF-8 JSON, so a payload that is not an object fails the test
     * here.
     */
    private static JSONObject payload(MessageContent message) throws Exception {
        return new JSONObject(new String(message.encode(), StandardCharsets.UTF_8));
    }

    /**
     * Needs a public (String, Map) constructor on the kind; getConstructor finds only public ones.
     */
    private MessageContent build(String type, Map<String, String> fields) throws Exception {
        return kind.getConstructor(String.class, Map.class).newInstance(type, fields);
    }

    /**
     * The cast to Object passes the array, or null, as the one constructor argument.
     */
    private MessageContent decode(byte[] data) throws Exception {
        return kind.getConstructor(byte[].class).newInstance((Object) data);
    }

    /**
     * Reads the public messageType field declared by the kind.
     */
    private String type(MessageContent message) throws Exception {
        return (String) kind.getField("messageType").get(message);
    }

    /**
     * The field's value is cast without checking its element types, so a map of other types would
     * fail only when its entries are used.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> fields(MessageContent message) throws Exception {
        return (Map<String, String>) kind.getField("messageFields").get(message);
    }
}
