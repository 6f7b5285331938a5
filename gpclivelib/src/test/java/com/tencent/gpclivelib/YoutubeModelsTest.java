/*
 * Parses fixtures from the test resources under /youtube/ with the YouTube model classes'
 * jsonDeserialize and checks the values read later: broadcast id, bound stream and title, the
 * stream's ingestion address and name, and the error's code, message and reason. It also checks
 * that an error body survives a serialize-and-parse round trip. A last test checks that removing a
 * required field makes parsing throw a JSONException naming that field.
 */
package com.tencent.gpclivelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.utils.ResponsErorr;
import com.tencent.gpclivelib.utils.YoutubeListBroadcastResponse;
import com.tencent.gpclivelib.utils.YoutubeListStreamResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The YouTube Data API bodies parse to what YoutubeUtil reads. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeModelsTest {

    private static JSONObject body(String name) throws JSONException {
        // The leading slash resolves the name from the classpath root, so fixtures sit in a
        // youtube folder at the top of the test resources.
        return new JSONObject(Utils.readStream(YoutubeModelsTest.class.getResourceAsStream("/youtube/" + name)));
    }

    @Test
    public void broadcastListGivesIdAndBoundStream() throws Exception {
        YoutubeListBroadcastResponse list = YoutubeListBroadcastResponse.jsonDeserialize(body("broadcasts.json"));
        YoutubeListBroadcastResponse.ItemsBean item = list.getItems().get(0);
        assertEquals("bc-persistent-1", item.getId());
        assertEquals("stream-persistent-1", item.getContentDetails().getBoundStreamId());
        assertEquals("Evening ranked games", item.getSnippet().getTitle());
        assertEquals(1, list.getPageInfo().getTotalResults());
        // only default, medium and high were given
        assertNull(item.getSnippet().getThumbnails().getMaxres());
        // The high thumbnail's width is 480 in the fixture, so nested thumbnail objects are read
        // as well as the top-level fields.
        assertEquals(480, item.getSnippet().getThumbnails().getHigh().getWidth());
    }

    @Test
    public void streamListGivesIngestion() throws Exception {
        YoutubeListStreamResponse.ItemsBean item =
                YoutubeListStreamResponse.jsonDeserialize(body("streams.json")).getItems().get(0);
        assertEquals("stream-persistent-1", item.getId());
        assertEquals("rtmp://a.rtmp.youtube.com/live2", item.getCdn().getIngestionInfo().getIngestionAddress());
        assertEquals("abcd-efgh-ijkl-mnop", item.getCdn().getIngestionInfo().getStreamName());
    }

    @Test
    public void errorBodyGivesMessageAndReason() throws Exception {
        ResponsErorr error = ResponsErorr.jsonDeserialize(body("error.json"));
        assertEquals(400, error.getError().getCode());
        assertEquals("The broadcast title is empty.", error.getError().getMessage());
        assertEquals("invalidTitle", error.getError().getErrors().get(0).getReason());

        // Serializes the parsed error and parses the string again; the same three values must come
        // back, so serialization writes every field the parser needs.
        ResponsErorr again = ResponsErorr.jsonDeserialize(new JSONObject(error.jsonSerializeString()));
        assertEquals(400, again.getError().getCode());
        assertEquals("The broadcast title is empty.", again.getError().getMessage());
        assertEquals("invalidTitle", again.getError().getErrors().get(0).getReason());
    }

    @Test
    public void missingRequiredFieldsThrow() throws Exception {
        JSONObject broadcasts = body("broadcasts.json");
        // Each fixture loses one required key at a different depth: a nested contentDetails field,
        // a whole item-level cdn object and the error's code.
        broadcasts.getJSONArray("items").getJSONObject(0).getJSONObject("contentDetails").remove("enableDvr");
        JSONObject streams = body("streams.json");
        streams.getJSONArray("items").getJSONObject(0).remove("cdn");
        JSONObject error = body("error.json");
        error.getJSONObject("error").remove("code");
        try {
            YoutubeListBroadcastResponse.jsonDeserialize(broadcasts);
            fail("broadcast without enableDvr parsed");
        } catch (JSONException expected) {
            // Relies on org.json naming the missing key in its exception message, so the check
            // shows which field was required.
            assertTrue(expected.getMessage().contains("enableDvr"));
        }
        try {
            YoutubeListStreamResponse.jsonDeserialize(streams);
            fail("stream without cdn parsed");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().contains("cdn"));
        }
        try {
            ResponsErorr.jsonDeserialize(error);
            fail("error without code parsed");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().contains("code"));
        }
    }
}
