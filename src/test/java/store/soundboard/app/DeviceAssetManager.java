/*
 * Robolectric shadow of AssetManager that makes listing and opening assets behave as on a device.
 * nativeList cuts the host listing down to direct entries. open serves a text from the static map
 * first and otherwise runs the real AssetManager.open through the reflector.
 */
package store.soundboard.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's assets as a device gives them: list returns a folder's own entries, not every file
 * below it. A test may replace the text of an asset, such as app.json.
 */
@Implements(AssetManager.class)
public class DeviceAssetManager extends ShadowArscAssetManager14 {
    /**
     * Keyed by the exact name passed to open; static, so AppTest clears it before each test.
     */
    public static final Map<String, String> replaced = new HashMap<>();

    @RealObject private AssetManager realObject;

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager10.nativeList(ptr, path);
        // Drops any entry with a slash: listing soundboard keeps Alarms but not Alarms/Buzzer.mp3.
        // A null listing stays null.
        return entries == null ? null : Arrays.stream(entries).filter(e -> !e.contains("/")).toArray(String[]::new);
    }

    @Implementation
    protected InputStream open(String fileName, int accessMode) throws IOException {
        String text = replaced.get(fileName);
        // A replacement ignores accessMode and is served as UTF-8 bytes.
        if (text != null) return new ByteArrayInputStream(text.getBytes(UTF_8));
        return reflector(Opener.class, realObject).open(fileName, accessMode);
    }

    @ForType(AssetManager.class)
    interface Opener {
        @Direct
        InputStream open(String fileName, int accessMode);
    }
}
