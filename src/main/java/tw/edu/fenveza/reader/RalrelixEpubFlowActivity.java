/*
 * Flow reader configured in its constructor: text zoom at 100, no fixed layout, no preview, no new
 * record, with a TaggedDelegate as the edge callback.
 */
package tw.edu.fenveza.reader;

import app.reader.data.TaggedDelegate;
import app.reader4.FlowReaderActivity;

public class RalrelixEpubFlowActivity extends FlowReaderActivity {
    public RalrelixEpubFlowActivity() {
        textZoom = 100;

        fixedLayout = false;
        preview = false;
        isNewRecord = false;

        edgeCallback = new TaggedDelegate(this, 26);
    }
}
