/*
 * Locates search matches within one spine item. When its pages are counted, it posts
 * ViewUpdateTask mode 4 to the UI thread. The match list then arrives as JSON through
 * onAnnotationRemoved, which stamps each match with nodeIndex and a page number and calls the
 * listener's refresh.
 */
package com.ralrelix.newepub;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrelix.newepub.search.NewEpubSearchWord;

import reader.bridge.PositionListener;

import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Web view used to locate search results in a chapter
 */
public class NewSearchWebView extends NewBTWebView
{
    public String searchQuery;
    public List searchResults;
    public PositionListener pagenationListener3;
    /**
     * Spine index copied into every parsed result, where applyPageNumbers reads it to sum the
     * pages of earlier items.
     */
    public int nodeIndex;

    public NewSearchWebView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public final void onPagesCounted(float width, float height)
    {
        // request the search result positions on the UI thread
        activity.runOnUiThread(new ViewUpdateTask(this, 4));
    }

    /**
     * Takes the first JSON array before the top-level closing brace as NewEpubSearchWord objects;
     * with no array, searchResults keeps its earlier value. Braces are stripped from each rects
     * string, and its first two numbers, scaled by densityDpi, are divided by screenWidth or, in
     * vertical mode, by screenHeight. Example: x 300.5 with densityDpi 2 and screenWidth 400 gives
     * 601 / 400, page 1. Any exception is swallowed, and refresh still runs.
     */
    @Override
    public final void onAnnotationRemoved(String annotationJSON)
    {
        // parse the search results and compute their page numbers
        try
        {
            JsonFactory f = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(f);
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            f.setCodec(mapper);
            JsonParser jp = f.createJsonParser(annotationJSON);

            JsonToken current = jp.nextToken();
            while(current != JsonToken.END_OBJECT)
            {
                if(current == JsonToken.START_ARRAY)
                {
                    searchResults = mapper.readValue(jp, mapper.getTypeFactory().constructCollectionType(List.class, NewEpubSearchWord.class));
                    break;
                }
                current = jp.nextToken();
            }

            for(Object result : searchResults)
            {
                ((NewEpubSearchWord) result).setNodeIndex(nodeIndex);
                String rects = ((NewEpubSearchWord) result).getRects().replace("{", "");
                rects = rects.replace("}", "");
                String[] cords = rects.split(",");
                int x = (int) (Double.parseDouble(cords[0].trim()) * densityDpi);
                int y = (int) (Double.parseDouble(cords[1].trim()) * densityDpi);
                ((NewEpubSearchWord) result).setPageNumber(!verticalMode ? (int) ((double) x / screenWidth) : (int) ((double) y / screenHeight));
            }
        }
        catch(Exception e)
        {
            e.toString();
        }

        if(pagenationListener3 != null)
        {
            pagenationListener3.refresh();
        }
    }

    public List<NewEpubSearchWord> getSearchResultList()
    {
        return searchResults;
    }

    public void setPagenationListener(PositionListener listener)
    {
        pagenationListener3 = listener;
    }
}
