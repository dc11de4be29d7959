/*
 * Pins the expected numbers of two bundled library helpers using plain inputs and no network. One
 * helper gives image sample sizes, target sizes and display scales; the other is a text response
 * handler that decodes bodies. The tests share no state. Only the handler test runs the main
 * looper, and its callbacks are expected to have fired once the looper has run.
 */
package com.rentario.worker;

import android.os.Looper;

import com.b.a.a.s;
import com.nostra13.universalimageloader.b.a;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static final ViewScaleType FIT = ViewScaleType.FIT_INSIDE;
    private static final ViewScaleType CROP = ViewScaleType.CROP;

    // Sample size by scale type and power-of-2 mode, at least 1 and within the 2048 px limit.
    @Test
    public void sampleSizeRules() {
        ImageSize wide = new ImageSize(2000, 500);
        ImageSize square = new ImageSize(250, 250);
        // For 2000x500 into 250x250 the width ratio is 8 and the height ratio is 2. The
        // non-power-of-2 cases expect 8 for FIT and 2 for CROP, and the power-of-2 cases expect 4
        // and 1.
        assertEquals(4, a.a(wide, square, FIT, true));
        assertEquals(1, a.a(wide, square, CROP, true));
        assertEquals(8, a.a(wide, square, FIT, false));
        assertEquals(2, a.a(wide, square, CROP, false));
        // A source smaller than the target still expects 1, never 0 or a fraction.
        assertEquals(1, a.a(new ImageSize(100, 100), square, FIT, false));
        ImageSize huge = new ImageSize(10000, 100);
        // 10000/2048 is about 4.9, so 5 is the smallest whole size that brings the 10000 px side
        // within the limit. In power-of-2 mode 8 is the first that does, since 10000/4 is still
        // 2500.
        assertEquals(5, a.a(huge, huge, CROP, false));
        assertEquals(8, a.a(huge, huge, CROP, true));
        // The one-argument form expects 3 for 5000x3000, where 5000/2048 is about 2.4. It expects
        // 1 when both sides already fit.
        assertEquals(3, a.a(new ImageSize(5000, 3000)));
        assertEquals(1, a.a(new ImageSize(1000, 2000)));
    }

    // Target size from the view with each missing side taken from the default; display scale kept to the aspect ratio.
    @Test
    public void targetSizeAndDisplayScale() {
        ImageSize fallback = new ImageSize(480, 800);
        // Width 0 and height -1 both count as missing. So 480x300 takes its width from the
        // fallback, and 200x800 takes its height from it.
        ImageSize size = a.a(new NonViewAware(new ImageSize(0, 300), CROP), fallback);
        assertEquals("480x300", size.getWidth() + "x" + size.getHeight());
        size = a.a(new NonViewAware(new ImageSize(200, -1), CROP), fallback);
        assertEquals("200x800", size.getWidth() + "x" + size.getHeight());

        ImageSize image = new ImageSize(400, 200);
        ImageSize target = new ImageSize(100, 100);
        // For 400x200 into 100x100, FIT expects 100/400 = 0.25 and CROP expects 100/200 = 0.5.
        assertEquals(0.25f, a.b(image, target, FIT, false), 0.0001f);
        assertEquals(0.5f, a.b(image, target, CROP, false), 0.0001f);
        ImageSize small = new ImageSize(50, 50);
        // A 50x50 image expects 1 when the last flag is false and 2 (100/50) when it is true, so
        // only that flag allows enlarging.
        assertEquals(1f, a.b(small, target, FIT, false), 0.0001f);
        assertEquals(2f, a.b(small, target, FIT, true), 0.0001f);
    }

    // The text handler's string callbacks get the body decoded in its charset; the decoder drops a byte order mark.
    @Test
    public void textHandlerDecodesBody() {
        final List<Object> got = new ArrayList<>();
        // The GBK handler overrides both string callbacks. Each one appends its arguments to got,
        // so the assert also checks the order in which they were called.
        s handler = new s("GBK") {
            @Override
            public void a(int statusCode, Header[] headers, String responseString) {
                got.addAll(Arrays.asList(statusCode, responseString));
            }

            @Override
            public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                got.addAll(Arrays.asList(statusCode, responseString, throwable));
            }
        };
        Throwable error = new RuntimeException();
        handler.sendSuccessMessage(200, null, "成功".getBytes(Charset.forName("GBK")));
        handler.sendFailureMessage(500, null, "失败".getBytes(Charset.forName("GBK")), error);
        // Running the main looper lets the queued success and failure deliveries reach the
        // overrides before got is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(200, "成功", 500, "失败", error), got);

        assertEquals("成功", s.a("\uFEFF成功".getBytes(StandardCharsets.UTF_8), "UTF-8"));
        // The static decoder is expected to return null, not throw, both for null bytes and for an
        // unknown charset name.
        assertNull(s.a(null, "UTF-8"));
        assertNull(s.a("x".getBytes(StandardCharsets.UTF_8), "no-such-charset"));
    }
}
