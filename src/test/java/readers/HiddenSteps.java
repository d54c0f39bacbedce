package readers;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.ralrelix.domain.EpubUtils;
import com.ralrelix.domain.PublicationMetadata;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowColor;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * What a hidden step in the readers would have handed on, for tests that begin behind it. The
 * hidden strings stay hidden: a test hands a value for the placeholder that the program's own call
 * returns (e.g. d_2.k(1911, "") gives "d_2#1911"), and only there. Colours parsed from a hidden
 * name (Color.parseColor), ids looked up under a hidden name (Resources.getIdentifier) and system
 * services asked for under a hidden name (Context.getSystemService, through Robolectric's own
 * ShadowContextImpl.setSystemService); and the OPF metadata that EpubUtils.parseOpf reads under
 * names left empty (Opf, with the package com.ralrelix.domain instrumented); the extras of a
 * HandedIntent (Reads).
 */
public final class HiddenSteps {
    static final Map<String, Integer> HANDED = new HashMap<>();
    static final Map<String, PublicationMetadata> OPFS = new HashMap<>();
    static final Map<android.os.BaseBundle, Map<String, java.util.Deque<Object>>> READS = new java.util.IdentityHashMap<>();

    private HiddenSteps() {
    }

    public static void clear() {
        HANDED.clear();
        OPFS.clear();
        READS.clear();
    }

    /** The metadata that EpubUtils.parseOpf (names left empty) would have read from the book at path. */
    public static void handOpf(String path, PublicationMetadata opf) {
        OPFS.put(path, opf);
    }

    /** The colour or resource id that the hidden step named by placeholder would have given. */
    public static void hand(String placeholder, int value) {
        HANDED.put(placeholder, value);
    }

    public static void handService(Context context, String placeholder, String service) {
        Context base = context;
        while (base instanceof android.content.ContextWrapper) {
            base = ((android.content.ContextWrapper) base).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(placeholder, context.getSystemService(service));
    }

    @Implements(Color.class)
    public static class Colour extends ShadowColor {
        @Implementation
        public static int parseColor(String name) {
            Integer handed = HANDED.get(name);
            return handed != null ? handed : reflector(ColorReflector.class).parseColor(name);
        }
    }

    @ForType(Color.class)
    interface ColorReflector {
        @Static
        @Direct
        int parseColor(String name);
    }

    @Implements(Resources.class)
    public static class Identifier extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            Integer handed = HANDED.get(name);
            return handed != null ? handed : reflector(ResourcesReflector.class, real).getIdentifier(name, defType, defPackage);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }

    @Implements(EpubUtils.class)
    public static class Opf {
        @Implementation
        public static PublicationMetadata parseOpf(String path, String bookId) {
            PublicationMetadata opf = OPFS.get(path);
            return opf != null ? opf : reflector(EpubUtilsReflector.class).parseOpf(path, bookId);
        }
    }

    @ForType(EpubUtils.class)
    interface EpubUtilsReflector {
        @Static
        @Direct
        PublicationMetadata parseOpf(String path, String bookId);
    }

    /** A handed intent's extras (HandedIntent): each read of a key takes that key's next value, the last one stays. */
    @Implements(android.os.BaseBundle.class)
    public static class Reads {
        @RealObject
        android.os.BaseBundle self;

        private Object next(String key) {
            Map<String, java.util.Deque<Object>> reads = READS.get(self);
            java.util.Deque<Object> values = reads == null ? null : reads.get(key);
            if (values == null) {
                return this;
            }
            return values.size() > 1 ? values.poll() : values.peek();
        }

        @Implementation
        public Object get(String key) {
            Object v = next(key);
            return v != this ? v : reflector(BundleReflector.class, self).get(key);
        }

        @Implementation
        public boolean getBoolean(String key, boolean defaultValue) {
            Object v = next(key);
            return v != this ? (Boolean) v : reflector(BundleReflector.class, self).getBoolean(key, defaultValue);
        }
    }

    @ForType(android.os.BaseBundle.class)
    interface BundleReflector {
        @Direct
        Object get(String key);

        @Direct
        boolean getBoolean(String key, boolean defaultValue);
    }
}
