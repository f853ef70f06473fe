package com.dralatix.core.networking.retrofit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Body of an RPC call: {"method": name, "params": [...]}. Maps and lists among the params become
 * JSON objects and arrays. Params marked with redact() are sent but never shown in toString(),
 * which is what the logs print.
 */
public class QPJsonRequestBody {

    private final String mMethodName;
    private final List<Object> mParams;
    private final Set<Integer> mRedacted;

    private QPJsonRequestBody(String methodName, List<Object> params, Set<Integer> redacted) {
        mMethodName = methodName;
        mParams = params;
        mRedacted = redacted;
    }

    public String toJson() {
        return toJson(false);
    }

    @Override
    public String toString() {
        return toJson(true);
    }

    private String toJson(boolean hideRedacted) {
        JSONArray params = new JSONArray();
        for (int i = 0; i < mParams.size(); i++) {
            params.put(hideRedacted && mRedacted.contains(i) ? "<redacted>" : JSONObject.wrap(mParams.get(i)));
        }
        try {
            return new JSONObject().put("method", mMethodName).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private final String mMethodName;
        private final List<Object> mParams = new ArrayList<>();
        private final Set<Integer> mRedacted = new HashSet<>();

        public Builder(String rpcMethodName) {
            mMethodName = rpcMethodName;
        }

        public Builder add(Object param) {
            mParams.add(param);
            return this;
        }

        /**
         * Marks the param added last as sensitive (an authentication token, say).
         */
        public Builder redact() {
            mRedacted.add(mParams.size() - 1);
            return this;
        }

        public QPJsonRequestBody build() {
            return new QPJsonRequestBody(mMethodName, new ArrayList<>(mParams), new HashSet<>(mRedacted));
        }
    }
}
