/*
 * Models an error body shaped like
 * {"error":{"code":…,"message":…,"errors":[{"domain":…,"reason":…,"message":…,"extendedHelp":…}]}}
 * and converts it to and from org.json objects with AppAuth's JsonUtil. ResponsErorr wraps one
 * ErrorBeans under "error". ErrorBeans holds the code, the message and a list of ErrorsBean
 * entries. Each level's jsonSerialize and jsonDeserialize call those of the level below. Reading
 * requires the "error", "errors" and "code" keys, while the string fields may be absent and then
 * come back null.
 */
package com.tencent.gpclivelib.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsErorr {
    private ErrorBeans error;
    /**
     * Key under which jsonSerialize nests the ErrorBeans object and under which jsonDeserialize
     * looks for it.
     */
    static final String KEY_ERROR = "error";


    public ResponsErorr(ErrorBeans error) {
        this.error = error;
    }

    public ErrorBeans getError() {
        return error;
    }

    public void setError(ErrorBeans error) {
        this.error = error;
    }

    /**
     * error must be non-null. Its JSON is stored under "error" as a nested object, as
     * jsonDeserialize reads it.
     */
    public JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, KEY_ERROR, error.jsonSerialize());
        return json;
    }

    public static ResponsErorr jsonDeserialize(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "error" is missing or is not an object, so such
        // a body fails instead of yielding an empty error.
        json = json.getJSONObject(KEY_ERROR);
        ErrorBeans errorBeans = ErrorBeans.jsonDeserialize(json);
        return new ResponsErorr(errorBeans);
    }
    @NonNull
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    /**
     * Key names used by the nested classes; KEY_MESSAGE and KEY_MESSAGES hold the same text, so a
     * message written under one is read back under the other.
     */
    static final String KEY_ERRORS = "errors";
    static final String KEY_CODE = "code";
    static final String KEY_MESSAGE = "message";

    static final String KEY_DOMAIN = "domain";
    static final String KEY_REASON = "reason";
    static final String KEY_EXTENDEDHELP = "extendedHelp";
    static final String KEY_MESSAGES = "message";


    public static class ErrorBeans {
        private List<ErrorsBean> errors;
        private int code;
        private String message;


        public ErrorBeans(List<ErrorsBean> errors, int code, String message) {
            this.code = code;
            this.message = message;
            this.errors = errors;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<ErrorsBean> getErrors() {
            return errors;
        }

        public void setErrors(List<ErrorsBean> errors) {
            this.errors = errors;
        }



        /**
         * errors must be non-null. Each entry is added as its JSON object, and "errors" holds them
         * as a JSON array.
         */
        @NonNull
        public JSONObject jsonSerialize() {
            JSONObject json = new JSONObject();
            // code is written even when it is 0, while a null message is left out by putIfNotNull.
            JsonUtil.put(json, KEY_CODE, code);
            JsonUtil.putIfNotNull(json, KEY_MESSAGE, message);
            JSONArray jsonErrorArray = new JSONArray();
            // An empty list still writes "errors":[], which jsonDeserialize needs because it reads
            // that key with getJSONArray.
            for (ErrorsBean errorsBean:errors) {
                jsonErrorArray.put(errorsBean.jsonSerialize());
            }
            JsonUtil.put(json, KEY_ERRORS, jsonErrorArray);
            return json;
        }

        @NonNull
        public String jsonSerializeString() {
            return jsonSerialize().toString();
        }

        @NonNull
        public static ErrorBeans jsonDeserialize(@NonNull JSONObject json) throws JSONException {
            // Throws JSONException when "errors" is absent or is not an array. Entries are read in
            // index order, so the list keeps the array order, and any entry that is not an object
            // fails the whole call.
            JSONArray arrays = json.getJSONArray(KEY_ERRORS);
            List<ErrorsBean> errors = new ArrayList<>();
            for (int index = 0; index < arrays.length(); index++) {
                JSONObject object = arrays.getJSONObject(index);
                ErrorsBean errorsBean = ErrorsBean.jsonDeserialize(object);
                errors.add(errorsBean);
            }

            // getInt throws when "code" is missing or can't be read as an int. A missing message
            // becomes null, which jsonSerialize then omits again, so the JSON round trip stays
            // stable.
            return new ErrorBeans(errors, json.getInt(KEY_CODE),JsonUtil.getStringIfDefined(json, KEY_MESSAGES));
        }

        public static class ErrorsBean {
            /**
             * These empty-string defaults are replaced by whatever the constructor receives, so
             * fields can still be null, for example after jsonDeserialize reads an entry that
             * lacks "domain".
             */
            private String domain = "";
            private String reason = "";
            private String message = "";
            private String extendedHelp = "";

            public ErrorsBean(String domain, String reason, String message, String extendedHelp) {
                this.domain = domain;
                this.reason = reason;
                this.message = message;
                this.extendedHelp = extendedHelp;
            }

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getExtendedHelp() {
                return extendedHelp;
            }

            public void setExtendedHelp(String extendedHelp) {
                this.extendedHelp = extendedHelp;
            }

            /**
             * Null fields are skipped. An entry read from {"reason":"x"} has reason "x" and three
             * null fields, and it serializes back to that same single-key object.
             */
            public JSONObject jsonSerialize() {
                JSONObject json = new JSONObject();
                JsonUtil.putIfNotNull(json, KEY_DOMAIN, domain);
                JsonUtil.putIfNotNull(json, KEY_REASON, reason);
                JsonUtil.putIfNotNull(json, KEY_MESSAGE, message);
                JsonUtil.putIfNotNull(json, KEY_EXTENDEDHELP, extendedHelp);
                return json;
            }

            @NonNull
            public String jsonSerializeString() {
                return jsonSerialize().toString();
            }

            /**
             * A missing key yields null here rather than an exception, so an empty object {}
             * becomes an entry with all four fields null.
             */
            public static ErrorsBean jsonDeserialize(JSONObject json) throws JSONException {
                return new ErrorsBean(JsonUtil.getStringIfDefined(json, KEY_DOMAIN),
                        JsonUtil.getStringIfDefined(json, KEY_REASON),
                        JsonUtil.getStringIfDefined(json, KEY_MESSAGE),
                        JsonUtil.getStringIfDefined(json, KEY_EXTENDEDHELP));
            }
        }
    }



}
