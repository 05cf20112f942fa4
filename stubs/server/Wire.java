// Stand-in for the app's server: reads the app's request messages (which have no parser) and writes Metadata by field name.
package server;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes protobuf bytes into raw values keyed by field number and looks them up by field name, a
 * name's position in its line being its number. The last value of a field wins, and a missing
 * field reads as 0, an empty string or empty bytes, as proto3 defaults do. write goes the other
 * way and leaves default values out.
 */
final class Wire {
    /** Field names in field-number order, as the app's message classes number them. */
    private static final String[] MESSAGES = {
            "Metadata rank attempts time_limit label hint note",
            "ClientInfo platform version_code os os_version brand model device_id",
            "GetSmsSecCodeReq mobile type captcha client_info",
            "GetCaptchaReq mobile",
            "RegisterReq mobile sms_code password client_info",
            "ResetPwdReq mobile sms_code password client_info",
            "BindMobileReq user_id mobile sms_code password captcha client_info",
            "LoginByPwdReq mobile password captcha",
            "GetUserInfoReq user_id token",
            "RefreshSigReq user_id token",
            "BindWechatReq user_id openid unionid bind token",
            "UnbindWechatReq user_id token",
            "CollectedResRequest user_id token res_type",
            "PaidResRequest user_id token",
            "ChangeCollectRequest user_id token res_id collected",
            "UserIdRequest user_id",
            "PayOrderRequest user_id token trade_no",
            "ResListRequest uids",
    };
    private static final Map<String, Map<String, Integer>> NUMBERS = new HashMap<>();

    static {
        for (String m : MESSAGES) {
            String[] w = m.split(" ");
            Map<String, Integer> fields = new HashMap<>();
            for (int i = 1; i < w.length; i++) fields.put(w[i], i);
            NUMBERS.put(w[0], fields);
        }
    }

    private final Map<String, Integer> numbers;
    private final Map<Integer, List<Object>> fields = new HashMap<>();

    private Wire(String message) {
        numbers = NUMBERS.get(message);
    }

    static Wire read(String message, byte[] data) throws IOException {
        Wire w = new Wire(message);
        CodedInputStream in = CodedInputStream.newInstance(data);
        for (int tag; (tag = in.readTag()) != 0; ) {
            Object v;
            // Group wire types 3 and 4 end parsing with an IOException here, whereas protobuf's
            // generated parsers skip them as unknown fields.
            switch (tag & 7) {
                case 0: v = in.readInt64(); break;
                case 1: v = in.readFixed64(); break;
                case 2: v = in.readBytes().toByteArray(); break;
                case 5: v = (long) in.readFixed32(); break;
                default: throw new IOException("wire type " + (tag & 7));
            }
            w.fields.computeIfAbsent(tag >>> 3, k -> new ArrayList<>()).add(v);
        }
        return w;
    }

    private List<Object> all(String name) {
        List<Object> l = fields.get(numbers.get(name));
        return l == null ? Collections.emptyList() : l;
    }

    private Object last(String name) {
        List<Object> l = all(name);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    long num(String name) {
        Object v = last(name);
        return v instanceof Long ? (Long) v : 0L;
    }

    String str(String name) {
        Object v = last(name);
        return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : "";
    }

    byte[] bytes(String name) {
        Object v = last(name);
        return v instanceof byte[] ? (byte[]) v : new byte[0];
    }

    Wire msg(String name, String message) throws IOException {
        return read(message, bytes(name));
    }

    /** A repeated integer field, packed or not. */
    List<Long> nums(String name) throws IOException {
        List<Long> out = new ArrayList<>();
        for (Object v : all(name)) {
            if (v instanceof Long) {
                out.add((Long) v);
            } else {
                CodedInputStream in = CodedInputStream.newInstance((byte[]) v);
                while (!in.isAtEnd()) out.add(in.readInt64());
            }
        }
        return out;
    }

    /** Encodes name/value pairs; zero, empty and null values are left off as proto3 does, a List repeats its field. */
    static byte[] write(String message, Object... nameValues) {
        Map<String, Integer> numbers = NUMBERS.get(message);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            for (int i = 0; i < nameValues.length; i += 2) put(out, numbers.get((String) nameValues[i]), nameValues[i + 1]);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(CodedOutputStream out, int n, Object v) throws IOException {
        if (v instanceof List) {
            for (Object e : (List<?>) v) put(out, n, e);
        } else if (v instanceof Boolean) {
            if ((Boolean) v) out.writeBool(n, true);
        } else if (v instanceof Number) {
            long x = ((Number) v).longValue();
            if (x != 0) out.writeInt64(n, x);
        } else if (v instanceof String) {
            if (!((String) v).isEmpty()) out.writeString(n, (String) v);
        } else if (v instanceof byte[]) {
            if (((byte[]) v).length > 0) out.writeByteArray(n, (byte[]) v);
        }
    }
}
