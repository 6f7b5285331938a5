/*
 * Turns a parsed JSON list response for live streams into a tree of plain, mutable beans. Parsing
 * starts at the outer static jsonDeserialize, which reads pageInfo and each element of items. Each
 * ItemsBean then calls the jsonDeserialize of its snippet, cdn and status parts, and those descend
 * into ingestionInfo and healthStatus. All nested classes share the key constants declared at the
 * top. String fields are read as optional. Nested objects, the two counts and the default-stream
 * flag are required, and a missing one aborts the whole parse with a JSONException, so no partial
 * result is ever returned.
 */
package com.tencent.gpclivelib.utils;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level result: the response's kind and etag strings, one PageInfoBean and the list of stream
 * entries, in the order of the JSON array.
 */
public class YoutubeListStreamResponse {

    /**
     * Package-private so every nested bean's jsonDeserialize can use the same key names. KEY_KIND,
     * KEY_ETAG and KEY_ID are read both at the top level and inside each item.
     */
    static final String KEY_KIND = "kind";
    static final String KEY_ETAG = "etag";
    static final String KEY_PAGEINFO = "pageInfo";
    static final String KEY_TOTALRESULTS = "totalResults";
    static final String KEY_RESULTSPERPAGE = "resultsPerPage";
    static final String KEY_ITEMS = "items";
    static final String KEY_CHANNELID = "channelId";
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_PUBLISHEDAT = "publishedAt";
    static final String KEY_ISDEFAULTSTREAM = "isDefaultStream";
    static final String KEY_RESOLUTION = "resolution";
    static final String KEY_FRAMERATE = "frameRate";
    static final String KEY_INGESTIONTYPE = "ingestionType";
    static final String KEY_STREAMNAME = "streamName";
    static final String KEY_BACKUPINGESTIONADDRESS = "backupIngestionAddress";
    static final String KEY_INGESTIONADDRESS = "ingestionAddress";
    static final String KEY_INGESTIONINFO = "ingestionInfo";
    static final String KEY_STREAMSTATUS = "streamStatus";
    static final String KEY_HEALTHSTATUS = "healthStatus";
    static final String KEY_SNIPPET = "snippet";
    static final String KEY_FORMAT = "format";
    static final String KEY_CDN = "cdn";
    static final String KEY_ID = "id";
    static final String KEY_STATUS = "status";
    /**
     * Same text as KEY_STATUS but used one level deeper, for the string inside healthStatus, while
     * KEY_STATUS names the status object of an item.
     */
    static final String KEY_STATUS_ITEM = "status";

    private String kind;

    private String etag;

    private PageInfoBean pageInfo;

    private List<ItemsBean> items;

    /**
     * Keeps the given list reference as is, and getItems returns that same reference, so changes
     * made through either one show in both.
     */
    public YoutubeListStreamResponse(String kind, String etag, PageInfoBean pageInfo, List<ItemsBean> items) {
        this.kind = kind;
        this.etag = etag;
        this.pageInfo = pageInfo;
        this.items = items;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Paging counts exactly as the JSON gives them. Nothing compares them with the number of items
     * actually parsed.
     */
    public static class PageInfoBean {
        private int totalResults;
        private int resultsPerPage;

        public PageInfoBean(int totalResults, int resultsPerPage) {
            this.totalResults = totalResults;
            this.resultsPerPage = resultsPerPage;
        }

        public int getTotalResults() {
            return totalResults;
        }

        public void setTotalResults(int totalResults) {
            this.totalResults = totalResults;
        }

        public int getResultsPerPage() {
            return resultsPerPage;
        }

        public void setResultsPerPage(int resultsPerPage) {
            this.resultsPerPage = resultsPerPage;
        }

        /**
         * Both counts are required. org.json's getInt throws if a key is missing or not numeric,
         * accepts numeric strings and truncates fractions, so a value of 2.9 would become 2.
         */
        public static PageInfoBean jsonDeserialize(final JSONObject json) throws JSONException {
            return new PageInfoBean(json.getInt(KEY_TOTALRESULTS),
                    json.getInt(KEY_RESULTSPERPAGE));
        }

    }

    /**
     * One stream entry. Its three nested objects are required, and its kind, etag and id may be
     * null.
     */
    public static class ItemsBean {

        private String kind;
        private String etag;
        private String id;
        private SnippetBean snippet;
        private CdnBean cdn;
        private StatusBean status;

        public ItemsBean(String kind, String etag, String id, SnippetBean snippet, CdnBean cdn, StatusBean status) {
            this.kind = kind;
            this.etag = etag;
            this.id = id;
            this.snippet = snippet;
            this.cdn = cdn;
            this.status = status;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public SnippetBean getSnippet() {
            return snippet;
        }

        public void setSnippet(SnippetBean snippet) {
            this.snippet = snippet;
        }

        public CdnBean getCdn() {
            return cdn;
        }

        public void setCdn(CdnBean cdn) {
            this.cdn = cdn;
        }

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public static ItemsBean jsonDeserialize(final JSONObject json) throws JSONException {
            // The three nested objects are fetched before the constructor call, so a missing
            // snippet, cdn or status throws here before any bean for this item is built.
            final JSONObject snippetBeanJSON = json.getJSONObject(KEY_SNIPPET);
            final JSONObject cdnJSON = json.getJSONObject(KEY_CDN);
            final JSONObject statusJSON = json.getJSONObject(KEY_STATUS);

            // The string fields use AppAuth's getStringIfDefined, which gives null for an absent
            // key instead of throwing. The nested beans are built by their own jsonDeserialize,
            // and any exception they throw reaches the caller.
            return new ItemsBean(JsonUtil.getStringIfDefined(json, KEY_KIND),
                    JsonUtil.getStringIfDefined(json, KEY_ETAG),
                    JsonUtil.getStringIfDefined(json, KEY_ID),
                    SnippetBean.jsonDeserialize(snippetBeanJSON),
                    CdnBean.jsonDeserialize(cdnJSON),
                    StatusBean.jsonDeserialize(statusJSON));
        }

        /**
         * Descriptive data of a stream: publish time, channel id, title, description and the
         * default-stream flag, all kept as raw strings except the flag.
         */
        public static class SnippetBean {
            private String publishedAt;
            private String channelId;
            private String title;
            private String description;
            /**
             * A primitive, so unlike the strings it can never be null, and the parse needs the key
             * to be present.
             */
            private boolean isDefaultStream;

            public SnippetBean(String publishedAt, String channelId, String title, String description, boolean isDefaultStream) {
                this.publishedAt = publishedAt;
                this.channelId = channelId;
                this.title = title;
                this.description = description;
                this.isDefaultStream = isDefaultStream;
            }

            public String getPublishedAt() {
                return publishedAt;
            }

            public void setPublishedAt(String publishedAt) {
                this.publishedAt = publishedAt;
            }

            public String getChannelId() {
                return channelId;
            }

            public void setChannelId(String channelId) {
                this.channelId = channelId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public boolean isIsDefaultStream() {
                return isDefaultStream;
            }

            public void setIsDefaultStream(boolean isDefaultStream) {
                this.isDefaultStream = isDefaultStream;
            }

            /**
             * getBoolean throws when isDefaultStream is absent. It also accepts the strings "true"
             * or "false" in any case, so a value of "TRUE" gives true.
             */
            public static SnippetBean jsonDeserialize(final JSONObject json) throws JSONException {
                return new SnippetBean(JsonUtil.getStringIfDefined(json, KEY_PUBLISHEDAT),
                        JsonUtil.getStringIfDefined(json, KEY_CHANNELID),
                        JsonUtil.getStringIfDefined(json, KEY_TITLE),
                        JsonUtil.getStringIfDefined(json, KEY_DESCRIPTION),
                        json.getBoolean(KEY_ISDEFAULTSTREAM));
            }
        }

        /**
         * Ingest settings of a stream. Format, resolution and frame rate are stored as strings
         * with no parsing or range check, and ingestionInfo is required.
         */
        public static class CdnBean {
            private String format;
            private String ingestionType;
            private IngestionInfoBean ingestionInfo;
            private String resolution;
            private String frameRate;

            public CdnBean(String format, String ingestionType, IngestionInfoBean ingestionInfo, String resolution, String frameRate) {
                this.format = format;
                this.ingestionType = ingestionType;
                this.ingestionInfo = ingestionInfo;
                this.resolution = resolution;
                this.frameRate = frameRate;
            }

            public String getFormat() {
                return format;
            }

            public void setFormat(String format) {
                this.format = format;
            }

            public String getIngestionType() {
                return ingestionType;
            }

            public void setIngestionType(String ingestionType) {
                this.ingestionType = ingestionType;
            }

            public IngestionInfoBean getIngestionInfo() {
                return ingestionInfo;
            }

            public void setIngestionInfo(IngestionInfoBean ingestionInfo) {
                this.ingestionInfo = ingestionInfo;
            }

            public String getResolution() {
                return resolution;
            }

            public void setResolution(String resolution) {
                this.resolution = resolution;
            }

            public String getFrameRate() {
                return frameRate;
            }

            public void setFrameRate(String frameRate) {
                this.frameRate = frameRate;
            }

            public static CdnBean jsonDeserialize(final JSONObject json) throws JSONException {
                // A cdn object without ingestionInfo fails here, and that failure also aborts the
                // item that contains it.
                final JSONObject ingestionInfoJSON = json.getJSONObject(KEY_INGESTIONINFO);
                return new CdnBean(JsonUtil.getStringIfDefined(json, KEY_FORMAT),
                        JsonUtil.getStringIfDefined(json, KEY_INGESTIONTYPE),
                        IngestionInfoBean.jsonDeserialize(ingestionInfoJSON),
                        JsonUtil.getStringIfDefined(json, KEY_RESOLUTION),
                        JsonUtil.getStringIfDefined(json, KEY_FRAMERATE));
            }

            /**
             * Stream name and primary and backup ingestion addresses, each optional and kept
             * exactly as received.
             */
            public static class IngestionInfoBean {
                private String streamName;
                private String ingestionAddress;
                private String backupIngestionAddress;

                public IngestionInfoBean(String streamName, String ingestionAddress, String backupIngestionAddress) {
                    this.streamName = streamName;
                    this.ingestionAddress = ingestionAddress;
                    this.backupIngestionAddress = backupIngestionAddress;
                }

                public String getStreamName() {
                    return streamName;
                }

                public void setStreamName(String streamName) {
                    this.streamName = streamName;
                }

                public String getIngestionAddress() {
                    return ingestionAddress;
                }

                public void setIngestionAddress(String ingestionAddress) {
                    this.ingestionAddress = ingestionAddress;
                }

                public String getBackupIngestionAddress() {
                    return backupIngestionAddress;
                }

                public void setBackupIngestionAddress(String backupIngestionAddress) {
                    this.backupIngestionAddress = backupIngestionAddress;
                }

                /**
                 * All three fields may be null, so callers that join an address and a stream name
                 * must handle a missing part.
                 */
                public static IngestionInfoBean jsonDeserialize(final JSONObject json) throws JSONException {
                    return new IngestionInfoBean(JsonUtil.getStringIfDefined(json, KEY_STREAMNAME),
                            JsonUtil.getStringIfDefined(json, KEY_INGESTIONADDRESS),
                            JsonUtil.getStringIfDefined(json, KEY_BACKUPINGESTIONADDRESS));
                }
            }
        }

        /**
         * Status of a stream: an optional streamStatus string and a required healthStatus object.
         */
        public static class StatusBean {

            private String streamStatus;
            private HealthStatusBean healthStatus;

            public String getStreamStatus() {
                return streamStatus;
            }

            public void setStreamStatus(String streamStatus) {
                this.streamStatus = streamStatus;
            }

            public HealthStatusBean getHealthStatus() {
                return healthStatus;
            }

            public void setHealthStatus(HealthStatusBean healthStatus) {
                this.healthStatus = healthStatus;
            }

            public StatusBean(String streamStatus, HealthStatusBean healthStatus) {
                this.streamStatus = streamStatus;
                this.healthStatus = healthStatus;
            }

            /**
             * healthStatus is fetched before the stream status string, so a missing healthStatus
             * throws even when streamStatus is present.
             */
            public static StatusBean jsonDeserialize(final JSONObject json) throws JSONException {
                final JSONObject healthStatusJSON = json.getJSONObject(KEY_HEALTHSTATUS);
                return new StatusBean(JsonUtil.getStringIfDefined(json, KEY_STREAMSTATUS),
                        HealthStatusBean.jsonDeserialize(healthStatusJSON));
            }

            /**
             * Wraps only the health status string. The status string is read with the nested key
             * KEY_STATUS_ITEM.
             */
            public static class HealthStatusBean {

                private String status;

                public HealthStatusBean(String status) {
                    this.status = status;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                /**
                 * Gives a bean whose status is null, not an exception, when the health object has
                 * no status key.
                 */
                public static HealthStatusBean jsonDeserialize(final JSONObject json) throws JSONException {
                    return new HealthStatusBean(JsonUtil.getStringIfDefined(json, KEY_STATUS_ITEM));
                }
            }

        }
    }

    /**
     * Entry point of the parse. It expects the root object to hold pageInfo as an object and items
     * as an array. If either is missing or of the wrong type, it throws before anything is built.
     */
    public static YoutubeListStreamResponse jsonDeserialize(final JSONObject json) throws JSONException {
        final JSONObject pageInfoJSON = json.getJSONObject(KEY_PAGEINFO);
        // getJSONArray needs items to be present, but an empty array is allowed and leads to an
        // empty list, never a null one.
        final JSONArray itemsJSON = json.getJSONArray(KEY_ITEMS);

        // Filled in array order, so the index of an item in the list matches its index in the JSON
        // array.
        final List<ItemsBean> itemsBeanList = new ArrayList<>();
        // For a two-element items array the loop runs with i equal to 0 and then 1 and adds two
        // beans. If the element at index 1 is not an object, getJSONObject throws, and the bean
        // already built for index 0 is discarded with the rest.
        for (int i = 0; i < itemsJSON.length(); i++) {
            final JSONObject itemsBeanJSON = itemsJSON.getJSONObject(i);
            itemsBeanList.add(ItemsBean.jsonDeserialize(itemsBeanJSON));
        }

        // The top-level kind and etag are optional and may be null. The page info counts go
        // through PageInfoBean.jsonDeserialize, so totalResults 3 with resultsPerPage 5 gives a
        // PageInfoBean holding 3 and 5 no matter how many items were parsed.
        return new YoutubeListStreamResponse(JsonUtil.getStringIfDefined(json, KEY_KIND),
                JsonUtil.getStringIfDefined(json, KEY_ETAG),
                PageInfoBean.jsonDeserialize(pageInfoJSON),
                itemsBeanList);
    }
}
