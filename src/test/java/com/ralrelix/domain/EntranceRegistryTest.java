/*
 * Checks that a library entrance and its user, saved through SyncDatabase, are loaded back by
 * EntranceRegistry and are gone after unregistering. Before each test the config is initialised
 * and both the database provider and the registry singletons are set to null, so no state from an
 * earlier test is reused.
 */
package com.ralrelix.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.storage.SyncDatabase;

import database.DatabaseProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntranceRegistryTest {
    @Before
    public void openFreshDatabase() {
        AppConfig.initialize(RuntimeEnvironment.getApplication());
        DatabaseProvider.database = null;
        // With instance null, the next getInstance call in this test does not return a registry
        // built by an earlier test.
        EntranceRegistry.instance = null;
    }

    @Test
    public void savedLibraryAndUserLoadBackUntilUnregistered() {
        DrmContent library = new DrmContent();
        library.setVendor("lib");
        // The library's API address is kept in the status field, and the loaded entry must return
        // it unchanged.
        library.status = "http://127.0.0.1:1/api";
        new SyncDatabase(9).insertEntrance(library);
        UserInfo user = new UserInfo();
        user.account = "reader";
        user.userId = "u1";
        user.vendor = "lib";
        user.password = "secret";
        user.loggedIn = true;
        user.domainId = "d1";
        // The user's vendor "lib" matches the library's, and the loaded entry exposes the user's
        // id and password through contentInfo.
        new SyncDatabase(21).insertUser(user);

        DrmContent loaded = EntranceRegistry.getInstance().findById("lib");
        assertEquals("http://127.0.0.1:1/api", loaded.status);
        assertEquals("u1", loaded.contentInfo.userId);
        assertEquals("secret", loaded.contentInfo.password);
        // Loaded entries bind no type, so a type lookup finds none instead of failing on them.
        assertNull(EntranceRegistry.getInstance().findByClass(DrmContent.class));
        assertTrue(EntranceRegistry.getInstance().findRelatedTypes(String.class, Integer.class).isEmpty());

        EntranceRegistry.getInstance().unregister(loaded);
        // The singleton is reset between unregistering and the lookup, so the lookup reloads from
        // the database and shows that the removal was stored, not only dropped from memory.
        EntranceRegistry.instance = null;
        assertNull(EntranceRegistry.getInstance().findById("lib"));
    }
}
