/*
 * Turns a parsed JSON object, shaped like the YouTube live-broadcast list response, into a tree of
 * mutable beans: a top-level response holding paging info and a list of broadcast items, each with
 * snippet, status and content-details parts, plus nested thumbnail and monitor-stream objects.
 * Parsing starts at YoutubeListBroadcastResponse.jsonDeserialize and goes top-down, each level
 * handing its sub-object to the nested class's own static jsonDeserialize. All levels look up keys
 * through the shared KEY_ constants declared on the outer class. Required parts are read with
 * org.json getters that throw JSONException, so one bad or missing required field aborts the whole
 * parse and no partial result is returned.
 */
package com.tencent.gpclivelib.utils;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the bean tree; instances come from jsonDeserialize or the all-fields constructor, and
 * every field stays mutable through its setter afterwards.
 */
public class YoutubeListBroadcastResponse {
    private String kind;
    private String etag;
    private PageInfoBean pageInfo;
    /**
     * Holds one ItemsBean per element of the JSON "items" array, in array order.
     */
    private List<ItemsBean> items;

    /**
     * Stores the given references as they are, with no null checks, so a caller building one by
     * hand may leave any part null.
     */
    public YoutubeListBroadcastResponse(String kind, String etag, PageInfoBean pageInfoBean, List<ItemsBean> itemsBeans) {
        this.kind = kind;
        this.etag = etag;
        this.pageInfo = pageInfoBean;
        this.items = itemsBeans;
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

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this response.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Key names for every nesting level live in one flat set of package-private constants; "kind",
     * "etag" and "id" are shared by the top level and each item, so renaming one changes the
     * lookup at both levels.
     */
    static final String KEY_KIND = "kind";
    static final String KEY_ETAG = "etag";
    static final String KEY_PAGEINFO = "pageInfo";
    static final String KEY_ITEMS = "items";

    /**
     * Keys inside the "pageInfo" object, read by PageInfoBean.jsonDeserialize.
     */
    static final String KEY_TOTALRESULTS = "totalResults";
    static final String KEY_RESULTSPERPAGE = "resultsPerPage";

    /**
     * Keys of one element of "items"; the snippet, status and contentDetails entries must be JSON
     * objects or ItemsBean.jsonDeserialize throws.
     */
    static final String KEY_ID = "id";
    static final String KEY_SNIPPET = "snippet";
    static final String KEY_STATUS = "status";
    static final String KEY_CONTENTDETAILS = "contentDetails";

    /**
     * Keys inside an item's "snippet" object, read by SnippetBean.jsonDeserialize.
     */
    static final String KEY_PUBLISHEDAT = "publishedAt";
    static final String KEY_CHANNELID = "channelId";
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_THUMBNAILS = "thumbnails";
    static final String KEY_SCHEDULEDSTARTTIME = "scheduledStartTime";
    static final String KEY_ISDEFAULTBROADCAST = "isDefaultBroadcast";
    static final String KEY_LIVECHATID = "liveChatId";

    /**
     * Keys inside an item's "status" object; all three are read as optional strings.
     */
    static final String KEY_LIFECYCLESTATUS = "lifeCycleStatus";
    static final String KEY_PRIVACYSTATUS = "privacyStatus";
    static final String KEY_RECORDINGSTATUS = "recordingStatus";

    /**
     * Keys inside "contentDetails"; KEY_ENABLEEMBED further down is read from this same object,
     * not from the monitor-stream object it sits beside.
     */
    static final String KEY_BOUNDSTREAMID = "boundStreamId";
    static final String KEY_BOUNDSTREAMLASTUPDATETIMEMS = "boundStreamLastUpdateTimeMs";
    static final String KEY_MONITORSTREAM = "monitorStream";
    static final String KEY_ENABLEDVR = "enableDvr";
    static final String KEY_ENABLECONTENTENCRYPTION = "enableContentEncryption";
    static final String KEY_STARTWITHSLATE = "startWithSlate";
    static final String KEY_RECORDFROMSTART = "recordFromStart";
    static final String KEY_ENABLECLOSEDCAPTIONS = "enableClosedCaptions";
    static final String KEY_CLOSEDCAPTIONSTYPE = "closedCaptionsType";
    static final String KEY_ENABLELOWLATENCY = "enableLowLatency";
    static final String KEY_PROJECTION = "projection";

    /**
     * Keys inside "monitorStream", apart from KEY_ENABLEEMBED, which ContentDetailsBean reads one
     * level up.
     */
    static final String KEY_ENABLEMONITORSTREAM = "enableMonitorStream";
    static final String KEY_BROADCASTSTREAMDELAYMS = "broadcastStreamDelayMs";
    static final String KEY_EMBEDHTML = "embedHtml";
    static final String KEY_ENABLEEMBED = "enableEmbed";

    /**
     * Size names inside "thumbnails"; which of standard and maxres are present picks the
     * ThumbnailsBean constructor.
     */
    static final String KEY_DEFAULT = "default";
    static final String KEY_MEDIUM = "medium";
    static final String KEY_HIGH = "high";
    static final String KEY_STANDARD = "standard";
    static final String KEY_MAXRES = "maxres";

    /**
     * Keys of a single thumbnail image; width and height must be numbers or
     * ImageBaseBean.jsonDeserialize throws.
     */
    static final String KEY_URL = "url";
    static final String KEY_WIDTH = "width";
    static final String KEY_HEIGHT = "height";


    /**
     * Entry point of the parse; needs "items" as an array and "pageInfo" as an object, while
     * "kind" and "etag" are optional and come back as null when absent, because
     * JsonUtil.getStringIfDefined gives null for an undefined key.
     */
    public static YoutubeListBroadcastResponse jsonDeserialize(JSONObject json) throws JSONException {
        // Read first, so a missing or non-array "items" entry throws before any other field is
        // looked at; an empty array is allowed and gives an empty list.
        JSONArray array = json.getJSONArray(YoutubeListBroadcastResponse.KEY_ITEMS);
        List<ItemsBean> itemsBeans = new ArrayList<>();

        // Each element goes through ItemsBean.jsonDeserialize; with an array of two items the loop
        // runs for i = 0 and 1 and the list keeps that order, and one element that fails to parse
        // throws out of the whole method.
        for (int i=0;i<array.length();i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            itemsBeans.add(ItemsBean.jsonDeserialize(jsonObject));
        }

        // The page info is parsed only after every item has been parsed, so an item error is
        // reported before a missing "pageInfo".
        return new YoutubeListBroadcastResponse(
                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_KIND),
                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_ETAG),
               PageInfoBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_PAGEINFO)),
                itemsBeans);
    }

    /**
     * Paging counts copied from the response's "pageInfo" object as plain ints.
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
         * Both counts are required; for {"totalResults":3,"resultsPerPage":5} the result is
         * PageInfoBean(3, 5), and a missing key makes getInt throw.
         */
        public static PageInfoBean jsonDeserialize(JSONObject json) throws JSONException {
            return new PageInfoBean(
                json.getInt(YoutubeListBroadcastResponse.KEY_TOTALRESULTS),
                json.getInt(YoutubeListBroadcastResponse.KEY_RESULTSPERPAGE));
        }
    }

    /**
     * One broadcast entry: string identifiers plus the snippet, status and content-details
     * sub-beans, each built by its own nested class.
     */
    public static class ItemsBean {
        private String kind;
        private String etag;
        private String id;
        private SnippetBean snippet;
        private StatusBean status;
        private ContentDetailsBean contentDetails;

        /**
         * Stores the given references without checks, so hand-built items may hold nulls that the
         * parser itself never produces for the three sub-beans.
         */
        public ItemsBean(String kind, String etag, String id, SnippetBean snippetBean, StatusBean statusBean, ContentDetailsBean contentDetailsBean) {
            this.kind = kind;
            this.etag = etag;
            this.id = id;
            this.snippet = snippetBean;
            this.status = statusBean;
            this.contentDetails = contentDetailsBean;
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

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public ContentDetailsBean getContentDetails() {
            return contentDetails;
        }

        public void setContentDetails(ContentDetailsBean contentDetails) {
            this.contentDetails = contentDetails;
        }

        /**
         * kind, etag and id are optional strings, but snippet, status and contentDetails must all
         * be JSON objects; the three sub-parses run in that order and the first failure ends the
         * call.
         */
        public static ItemsBean jsonDeserialize(JSONObject json) throws JSONException {
            return new ItemsBean(
                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_KIND),
                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_ETAG),
                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_ID),
                SnippetBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_SNIPPET)),
                StatusBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_STATUS)),
                ContentDetailsBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_CONTENTDETAILS)));
        }

        /**
         * Descriptive data of a broadcast; times are kept as the raw strings from the JSON,
         * unparsed.
         */
        public static class SnippetBean {
            private String publishedAt;
            private String channelId;
            private String title;
            private String description;
            private ThumbnailsBean thumbnails;
            private String scheduledStartTime;
            /**
             * A primitive, so it can never be null; the parser requires a value and never falls
             * back to false.
             */
            private boolean isDefaultBroadcast;
            private String liveChatId;

            /**
             * All-fields constructor used by jsonDeserialize; the argument order follows the field
             * order.
             */
            public SnippetBean(String publishedAt, String channelId, String title, String description, ThumbnailsBean thumbnails, String scheduledStartTime, boolean isDefaultBroadcast, String liveChatId) {
                this.publishedAt = publishedAt;
                this.channelId = channelId;
                this.title = title;
                this.description = description;
                this.thumbnails = thumbnails;
                this.scheduledStartTime = scheduledStartTime;
                this.isDefaultBroadcast = isDefaultBroadcast;
                this.liveChatId = liveChatId;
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

            public ThumbnailsBean getThumbnails() {
                return thumbnails;
            }

            public void setThumbnails(ThumbnailsBean thumbnails) {
                this.thumbnails = thumbnails;
            }

            public String getScheduledStartTime() {
                return scheduledStartTime;
            }

            public void setScheduledStartTime(String scheduledStartTime) {
                this.scheduledStartTime = scheduledStartTime;
            }

            /**
             * Getter name keeps the field's "is" prefix after the bean-style "is", giving
             * isIsDefaultBroadcast.
             */
            public boolean isIsDefaultBroadcast() {
                return isDefaultBroadcast;
            }

            public void setIsDefaultBroadcast(boolean isDefaultBroadcast) {
                this.isDefaultBroadcast = isDefaultBroadcast;
            }

            public String getLiveChatId() {
                return liveChatId;
            }

            public void setLiveChatId(String liveChatId) {
                this.liveChatId = liveChatId;
            }

            /**
             * Strings are optional and null when absent, but "thumbnails" must be an object and
             * "isDefaultBroadcast" must be a JSON boolean, or getBoolean throws.
             */
            public static SnippetBean jsonDeserialize(JSONObject json) throws JSONException {
                return new SnippetBean(
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_PUBLISHEDAT),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_CHANNELID),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_TITLE),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_DESCRIPTION),
                    ThumbnailsBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_THUMBNAILS)),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_SCHEDULEDSTARTTIME),
                    json.getBoolean(YoutubeListBroadcastResponse.KEY_ISDEFAULTBROADCAST),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_LIVECHATID));
            }

            /**
             * Up to five sizes of preview image; default, medium and high are always filled by the
             * parser, while standard and maxres stay null unless the JSON has them.
             */
            public static class ThumbnailsBean {
                /**
                 * Holds the "default" entry; default is a reserved word in Java, so it cannot be
                 * the field name.
                 */
                private ImageBaseBean defaultX;
                private ImageBaseBean medium;
                private ImageBaseBean high;
                private ImageBaseBean maxres;
                private ImageBaseBean standard;

                /**
                 * Five-argument form takes standard before maxres, the reverse of the field
                 * declaration order, so a caller must pass them in parameter order.
                 */
                public ThumbnailsBean(ImageBaseBean defaultX, ImageBaseBean medium, ImageBaseBean high, ImageBaseBean standard, ImageBaseBean maxres) {
                    this.defaultX = defaultX;
                    this.medium = medium;
                    this.high = high;
                    this.standard = standard;
                    this.maxres = maxres;
                }

                /**
                 * Four-argument form fills maxres and leaves standard null; it cannot hold a
                 * standard image without maxres.
                 */
                public ThumbnailsBean(ImageBaseBean defaultX, ImageBaseBean medium, ImageBaseBean high, ImageBaseBean maxres) {
                    this.defaultX = defaultX;
                    this.medium = medium;
                    this.high = high;
                    this.maxres = maxres;
                }

                /**
                 * Three-argument form leaves both standard and maxres null.
                 */
                public ThumbnailsBean(ImageBaseBean defaultX, ImageBaseBean medium, ImageBaseBean high) {
                    this.defaultX = defaultX;
                    this.medium = medium;
                    this.high = high;
                }

                public ImageBaseBean getDefaultX() {
                    return defaultX;
                }

                public void setDefaultX(ImageBaseBean defaultX) {
                    this.defaultX = defaultX;
                }

                public ImageBaseBean getMedium() {
                    return medium;
                }

                public void setMedium(ImageBaseBean medium) {
                    this.medium = medium;
                }

                public ImageBaseBean getHigh() {
                    return high;
                }

                public void setHigh(ImageBaseBean high) {
                    this.high = high;
                }

                public ImageBaseBean getStandard() {
                    return standard;
                }

                public void setStandard(ImageBaseBean standard) {
                    this.standard = standard;
                }

                public ImageBaseBean getMaxres() {
                    return maxres;
                }

                public void setMaxres(ImageBaseBean maxres) {
                    this.maxres = maxres;
                }

                /**
                 * Chooses a constructor from which optional sizes exist, so standard and maxres
                 * are only read when present and never trigger a missing-key exception; default,
                 * medium and high are required in every branch.
                 */
                public static ThumbnailsBean jsonDeserialize(JSONObject json) throws JSONException {
                    // Neither optional size present: with only default, medium and high in the
                    // JSON the three-argument constructor is used and both optional fields stay
                    // null.
                    if (!json.has(YoutubeListBroadcastResponse.KEY_STANDARD) && !json.has(YoutubeListBroadcastResponse.KEY_MAXRES)) {
                        return new ThumbnailsBean(
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_DEFAULT)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MEDIUM)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_HIGH)));
                    } else if (!json.has(YoutubeListBroadcastResponse.KEY_STANDARD)) {
                        // Reached only when maxres is present and standard is not, the case the
                        // four-argument constructor fits; for keys default, medium, high and
                        // maxres the result has standard null.
                        return new ThumbnailsBean(
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_DEFAULT)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MEDIUM)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_HIGH)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MAXRES)));
                    } else {
                        // The four-argument constructor fills maxres, so a standard-only set goes through the full one
                        return !json.has(YoutubeListBroadcastResponse.KEY_MAXRES) ? new ThumbnailsBean(
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_DEFAULT)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MEDIUM)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_HIGH)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_STANDARD)),
                            null)
                            : new ThumbnailsBean(
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_DEFAULT)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MEDIUM)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_HIGH)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_STANDARD)),
                            ImageBaseBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MAXRES))
                        );
                    }
                }

                /**
                 * A single thumbnail: its address string and pixel size.
                 */
                public static class ImageBaseBean {
                    private String url;
                    private int width;
                    private int height;

                    public ImageBaseBean(String url, int width, int height) {

                        this.url = url;
                        this.width = width;
                        this.height = height;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public void setWidth(int width) {
                        this.width = width;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public void setHeight(int height) {
                        this.height = height;
                    }

                    /**
                     * "url" is optional and null when missing, while "width" and "height" are
                     * required and read with getInt, which throws on an absent or non-numeric
                     * value.
                     */
                    public static ImageBaseBean jsonDeserialize(JSONObject json) throws JSONException {
                        return new ImageBaseBean(
                                JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_URL),
                                json.getInt(YoutubeListBroadcastResponse.KEY_WIDTH),
                                json.getInt(YoutubeListBroadcastResponse.KEY_HEIGHT));
                    }
                }
            }
        }

        /**
         * Streaming settings of a broadcast; most flags are primitive booleans, which the parser
         * reads as required values.
         */
        public static class ContentDetailsBean {
            private String boundStreamId;
            /**
             * Kept as a string, not a number, because the parser reads it through
             * getStringIfDefined.
             */
            private String boundStreamLastUpdateTimeMs;
            private MonitorStreamBean monitorStream;
            private boolean enableEmbed;
            private boolean enableDvr;
            private boolean enableContentEncryption;
            private boolean startWithSlate;
            private boolean recordFromStart;
            private boolean enableClosedCaptions;
            private String closedCaptionsType;
            private boolean enableLowLatency;
            private String projection;

            /**
             * All-fields constructor used by jsonDeserialize; enableEmbed comes fourth, right
             * after monitorStream, matching the order of reads in the parser.
             */
            public ContentDetailsBean(String boundStreamId, String boundStreamLastUpdateTimeMs, MonitorStreamBean monitorStream, boolean enableEmbed, boolean enableDvr, boolean enableContentEncryption, boolean startWithSlate, boolean recordFromStart, boolean enableClosedCaptions, String closedCaptionsType, boolean enableLowLatency, String projection) {
                this.boundStreamId = boundStreamId;
                this.boundStreamLastUpdateTimeMs = boundStreamLastUpdateTimeMs;
                this.monitorStream = monitorStream;
                this.enableEmbed = enableEmbed;
                this.enableDvr = enableDvr;
                this.enableContentEncryption = enableContentEncryption;
                this.startWithSlate = startWithSlate;
                this.recordFromStart = recordFromStart;
                this.enableClosedCaptions = enableClosedCaptions;
                this.closedCaptionsType = closedCaptionsType;
                this.enableLowLatency = enableLowLatency;
                this.projection = projection;
            }

            public String getBoundStreamId() {
                return boundStreamId;
            }

            public void setBoundStreamId(String boundStreamId) {
                this.boundStreamId = boundStreamId;
            }

            public String getBoundStreamLastUpdateTimeMs() {
                return boundStreamLastUpdateTimeMs;
            }

            public void setBoundStreamLastUpdateTimeMs(String boundStreamLastUpdateTimeMs) {
                this.boundStreamLastUpdateTimeMs = boundStreamLastUpdateTimeMs;
            }

            public MonitorStreamBean getMonitorStream() {
                return monitorStream;
            }

            public void setMonitorStream(MonitorStreamBean monitorStream) {
                this.monitorStream = monitorStream;
            }

            public boolean isEnableEmbed() {
                return enableEmbed;
            }

            public void setEnableEmbed(boolean enableEmbed) {
                this.enableEmbed = enableEmbed;
            }

            public boolean isEnableDvr() {
                return enableDvr;
            }

            public void setEnableDvr(boolean enableDvr) {
                this.enableDvr = enableDvr;
            }

            public boolean isEnableContentEncryption() {
                return enableContentEncryption;
            }

            public void setEnableContentEncryption(boolean enableContentEncryption) {
                this.enableContentEncryption = enableContentEncryption;
            }

            public boolean isStartWithSlate() {
                return startWithSlate;
            }

            public void setStartWithSlate(boolean startWithSlate) {
                this.startWithSlate = startWithSlate;
            }

            public boolean isRecordFromStart() {
                return recordFromStart;
            }

            public void setRecordFromStart(boolean recordFromStart) {
                this.recordFromStart = recordFromStart;
            }

            public boolean isEnableClosedCaptions() {
                return enableClosedCaptions;
            }

            public void setEnableClosedCaptions(boolean enableClosedCaptions) {
                this.enableClosedCaptions = enableClosedCaptions;
            }

            public String getClosedCaptionsType() {
                return closedCaptionsType;
            }

            public void setClosedCaptionsType(String closedCaptionsType) {
                this.closedCaptionsType = closedCaptionsType;
            }

            public boolean isEnableLowLatency() {
                return enableLowLatency;
            }

            public void setEnableLowLatency(boolean enableLowLatency) {
                this.enableLowLatency = enableLowLatency;
            }

            public String getProjection() {
                return projection;
            }

            public void setProjection(String projection) {
                this.projection = projection;
            }

            /**
             * Reads the bound stream id, update time, closed-captions type and projection as
             * optional strings, requires "monitorStream" as an object and all seven flags as JSON
             * booleans; any missing flag makes getBoolean throw and ends the whole parse.
             */
            public static ContentDetailsBean jsonDeserialize(JSONObject json) throws JSONException {
                return new ContentDetailsBean(
                        JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_BOUNDSTREAMID),
                        JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_BOUNDSTREAMLASTUPDATETIMEMS),
                        MonitorStreamBean.jsonDeserialize(json.getJSONObject(YoutubeListBroadcastResponse.KEY_MONITORSTREAM)),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLEEMBED),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLEDVR),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLECONTENTENCRYPTION),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_STARTWITHSLATE),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_RECORDFROMSTART),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLECLOSEDCAPTIONS),
                        JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_CLOSEDCAPTIONSTYPE),
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLELOWLATENCY),
                        JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_PROJECTION));
            }

            /**
             * Monitor-stream settings nested inside an item's content details.
             */
            public static class MonitorStreamBean {
                private boolean enableMonitorStream;
                private int broadcastStreamDelayMs;
                private String embedHtml;

                public MonitorStreamBean(boolean enableMonitorStream, int broadcastStreamDelayMs, String embedHtml) {
                    this.enableMonitorStream = enableMonitorStream;
                    this.broadcastStreamDelayMs = broadcastStreamDelayMs;
                    this.embedHtml = embedHtml;
                }

                public boolean isEnableMonitorStream() {
                    return enableMonitorStream;
                }

                public void setEnableMonitorStream(boolean enableMonitorStream) {
                    this.enableMonitorStream = enableMonitorStream;
                }

                public int getBroadcastStreamDelayMs() {
                    return broadcastStreamDelayMs;
                }

                public void setBroadcastStreamDelayMs(int broadcastStreamDelayMs) {
                    this.broadcastStreamDelayMs = broadcastStreamDelayMs;
                }

                public String getEmbedHtml() {
                    return embedHtml;
                }

                public void setEmbedHtml(String embedHtml) {
                    this.embedHtml = embedHtml;
                }

                /**
                 * The enable flag and the delay are required, the delay read as an int with
                 * getInt; the embed HTML is optional and null when absent.
                 */
                public static MonitorStreamBean jsonDeserialize(JSONObject json) throws JSONException {
                    return new MonitorStreamBean(
                        json.getBoolean(YoutubeListBroadcastResponse.KEY_ENABLEMONITORSTREAM),
                        json.getInt(YoutubeListBroadcastResponse.KEY_BROADCASTSTREAMDELAYMS),
                        JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_EMBEDHTML));
                }
            }
        }

        /**
         * Broadcast state strings, stored exactly as given in the JSON with no check against a
         * fixed set of values.
         */
        public static class StatusBean {
            private String lifeCycleStatus;
            private String privacyStatus;
            private String recordingStatus;

            public StatusBean(String lifeCycleStatus, String privacyStatus, String recordingStatus) {
                this.lifeCycleStatus = lifeCycleStatus;
                this.privacyStatus = privacyStatus;
                this.recordingStatus = recordingStatus;
            }

            public String getLifeCycleStatus() {
                return lifeCycleStatus;
            }

            public void setLifeCycleStatus(String lifeCycleStatus) {
                this.lifeCycleStatus = lifeCycleStatus;
            }

            public String getPrivacyStatus() {
                return privacyStatus;
            }

            public void setPrivacyStatus(String privacyStatus) {
                this.privacyStatus = privacyStatus;
            }

            public String getRecordingStatus() {
                return recordingStatus;
            }

            public void setRecordingStatus(String recordingStatus) {
                this.recordingStatus = recordingStatus;
            }

            /**
             * All three keys are optional, so an empty "status" object gives a StatusBean with
             * three null fields instead of an exception.
             */
            public static StatusBean jsonDeserialize(JSONObject json) throws JSONException {
               return new StatusBean(
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_LIFECYCLESTATUS),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_PRIVACYSTATUS),
                    JsonUtil.getStringIfDefined(json, YoutubeListBroadcastResponse.KEY_RECORDINGSTATUS));
            }

        }
    }
}
