/*
 * Exercises the catalogue search and sign-in clients against a local server started before each
 * test and stopped after it. setUp builds a DrmContent that points at the server's demo library,
 * with status holding the endpoint URL and isbnCode the library id. Each test then checks the
 * response code and the fields read from the JSON reply.
 */
package ralrelix.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltetix.drm.agent.domain.DrmInfo;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.vo.AssetVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

/** q1 requests of the program's clients reaching the local stand-in, their JSON read into the domain types. */
@RunWith(RobolectricTestRunner.class)
public class AssetClientTest {
    private LocalServer server;
    private DrmContent library;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        library = new DrmContent();
        library.drmInfo = new DrmInfo();
        library.status = server.baseUrl() + "/libraries/demo"; // the Entrance's serviceEndpoint
        library.isbnCode = "demo";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchPagesThroughTheCatalogue() {
        // offset=1 with limit=1 asks for the second of two matches: the total is 2, the page holds
        // one asset, and that asset is River Maps.
        AssetVO page = new AssetClient(library, 0).getAsset("fields=title&offset=1&sort=rank&keyword=river&limit=1&category=all&type=book");
        assertEquals(200, page.getResponseCode());
        assertEquals(2, page.getTotalCount());
        assertEquals(1, page.getAssets().size());
        assertEquals("River Maps", page.getAssets().get(0).getTitle());
    }

    @Test
    public void signInChecksThePassword() {
        LoginResult ok = new LoginApi(library).login("reader1", "pw1", null);
        assertEquals(200, ok.getResponseCode());
        assertEquals("u1", ok.getUserId());
        // A wrong password yields 401 and a null user id, and the client returns a result instead
        // of throwing.
        LoginResult wrong = new LoginApi(library).login("reader1", "nope", null);
        assertEquals(401, wrong.getResponseCode());
        assertNull(wrong.getUserId());
    }
}
