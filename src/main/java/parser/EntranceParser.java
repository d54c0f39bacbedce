/*
 * Turns a directory JSON document into three lists on result: libTypes become SessionInfo entries,
 * areas become TextTriplet entries, and entrances become DrmContent entries, each built key by
 * key. The arrays are read in that fixed order. A JSONException from a missing key or a wrong type
 * stops the parse at that point, so only the lists finished before it are set.
 */
package parser;

import api.ApiResult;

import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.NamePair;
import com.ralrelix.domain.SessionInfo;
import com.ralrelix.domain.TextTriplet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the library directory JSON (libTypes, areas, entrances) into an ApiResult. This parser
 * stood inside app.reader.data.TaggedDelegate as its kind 1.
 */
public final class EntranceParser {
    /**
     * Created before parsing starts, so it is never null, even when the JSON is unreadable.
     */
    public final ApiResult result;

    public EntranceParser(String json) {
        this.result = new ApiResult(1);
        try {
            JSONObject root = new JSONObject(json);
            JSONArray libTypeArray = root.getJSONArray("libTypes");
            ArrayList sessionInfos = new ArrayList();
            for (int i = 0; i < libTypeArray.length(); i++) {
                JSONObject libTypeObject = libTypeArray.getJSONObject(i);
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.id = libTypeObject.getString("");
                sessionInfo.token = libTypeObject.getString("description");
                // sort arrives as a string, for example "3", which gives a count of 3. A
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // below does not take, so it leaves the constructor.
                sessionInfo.count = Integer.parseInt(libTypeObject.getString("sort"));
                sessionInfos.add(sessionInfo);
            }
            // Each list is assigned only after its loop finishes, so a failure partway through an
            // array leaves that list unset rather than partly filled.
            this.result.libTypes = sessionInfos;
            JSONArray areaArray = root.getJSONArray("areas");
            ArrayList areas = new ArrayList();
            for (int i2 = 0; i2 < areaArray.length(); i2++) {
                JSONObject areaObject = areaArray.getJSONObject(i2);
                TextTriplet textTriplet = new TextTriplet();
                textTriplet.first = areaObject.getString("");
                textTriplet.second = areaObject.getString("codeName");
                textTriplet.third = areaObject.getString("sort");
                areas.add(textTriplet);
            }
            this.result.areas = areas;
            JSONArray entranceArray = root.getJSONArray("entrances");
            ArrayList entrances = new ArrayList();
            for (int i3 = 0; i3 < entranceArray.length(); i3++) {
                JSONObject entrance = entranceArray.getJSONObject(i3);
                DrmContent drmContent = new DrmContent();
                drmContent.setVendor(entrance.getString("vendor"));
                drmContent.contentId = entrance.getString("homepage");
                drmContent.seed = entrance.getString("help");
                drmContent.token = entrance.getString("description");
                drmContent.licenseUrl = entrance.getString("type");
                drmContent.deviceId = entrance.getString("historyLend");
                drmContent.sessionId = entrance.getString("loginMethod");
                drmContent.userKey = entrance.getString("deviceLimit");
                drmContent.accountId = entrance.getString("sort");
                // isNull is true both for a missing key and for a JSON null, and either case gives
                // "0". The same applies to latitude below.
                if (!entrance.isNull("longitude")) {
                    drmContent.bookTitle = entrance.getString("longitude");
                } else {
                    drmContent.bookTitle = "0";
                }
                if (!entrance.isNull("latitude")) {
                    drmContent.bookAuthor = entrance.getString("latitude");
                } else {
                    drmContent.bookAuthor = "0";
                }
                drmContent.publisherName = entrance.getString("libtype");
                drmContent.isbnCode = entrance.getString("ralrelixType");
                JSONArray coLibArray = null;
                // When colibs is missing or null, chapterList stays null rather than an empty
                // list. An empty JSON array gives an empty list.
                if (!entrance.isNull("colibs")) {
                    coLibArray = entrance.getJSONArray("colibs");
                }
                ArrayList coLibs = null;
                if (coLibArray != null) {
                    coLibs = new ArrayList();
                    for (int i4 = 0; i4 < coLibArray.length(); i4++) {
                        JSONObject coLib = coLibArray.getJSONObject(i4);
                        coLibs.add(new NamePair(coLib.getString("vendor"), coLib.getString("description")));
                    }
                }
                drmContent.chapterList = coLibs;
                // Unlike colibs, an entrance's areas key is required, since getJSONArray throws
                // when it is absent.
                JSONArray entranceAreaArray = entrance.getJSONArray("areas");
                ArrayList entranceAreas = null;
                if (entranceAreaArray != null) {
                    ArrayList areaIds = new ArrayList();
                    for (int i5 = 0; i5 < entranceAreaArray.length(); i5++) {
                        // optInt gives 0 for an element it cannot read as a number, so [3, "x"]
                        // becomes [3, 0].
                        areaIds.add(Integer.valueOf(entranceAreaArray.optInt(i5)));
                    }
                    entranceAreas = areaIds;
                }
                drmContent.resourceList = entranceAreas;
                drmContent.coverUrl = entrance.getString("disable");
                drmContent.expireDate = entrance.getString("loginAPI");
                drmContent.loginRequired = entrance.getString("loginRequire");
                drmContent.status = entrance.getString("serviceEndpoint");
                drmContent.copyright = entrance.getString("assetType");
                drmContent.rightsInfo = entrance.getString("serviceVersion");
                // default is read as a required int, so an entrance without it ends the whole
                // parse.
                drmContent.state = entrance.getInt("default");
                drmContent.contentCode = entrance.getString("contentServer");
                // get throws when the key is absent, so contentType must be present. Only an
                // Integer value is copied; a string or a decimal leaves retryCount unchanged.
                if (entrance.get("contentType") != null && (entrance.get("contentType") instanceof Integer)) {
                    drmContent.retryCount = entrance.getInt("contentType");
                }
                drmContent.region = entrance.getString("onlineRead");
                entrances.add(drmContent);
            }
            // entrances is set last, so it is set only when every earlier step succeeded.
            this.result.entrances = entrances;
        } catch (JSONException e) {
            // The exception is caught and dropped, so a caller can only notice a failed parse by
            // lists on result that were never set.
            e.toString();
        }
    }
}
