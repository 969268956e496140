/*
 * Unit tests, run under Robolectric with native graphics so that bitmaps really encode, for four
 * helpers: server result codes, JSON parsing into beans, SHA-1 request signatures and image
 * compression. Each test calls the static or singleton helpers directly and checks their results.
 * The image tests write PNG files into the app cache directory and reuse one output file,
 * zoom.jpg.
 */
package com.bellatro.szxystudent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.bean.ErrorInfoJsonModel;
import com.bellatro.szxystudent.bean.SubjectBean;
import com.bellatro.szxystudent.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Server codes, JSON, signatures, image compression. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    private final Context cxt = RuntimeEnvironment.getApplication();
    private final ResolveJsonHelper json = ResolveJsonHelper.getInstance();

    @Test
    public void serverResultNamesEachCode() {
        // The codes array and the ids array are matched by index, so their order and length must
        // stay the same. The first entry " 0 " expects the success tag, so spaces around a code
        // are accepted; "000000" falls to the unknown tag; null, empty and blank codes all expect
        // the null tag.
        String[] codes = {" 0 ", "000001", "000002", "000003", "000004", "000005", "000006", "020001",
                "020002", "020101", "060101", "060102", "060110", "060111", "060112", "060113", "060114",
                "000000", null, "", "  "};
        int[] ids = {R.string.server_tag, R.string.server_unknow_tag, R.string.server_unknow_tag,
                R.string.server_timeout_tag, R.string.server_netword_error_tag, R.string.server_illegal_ip_tag,
                R.string.server_invalid_ip_tag, R.string.server_database_error,
                R.string.server_database_connect_error, R.string.server_data_nothingness,
                R.string.server_interface_nothingess, R.string.server_interface_overdue,
                R.string.server_useless_params, R.string.server_null_params, R.string.server_params_format_error,
                R.string.server_params_values_error, R.string.server_params_length_out_of_range,
                R.string.server_unknow_tag, R.string.server_null_tag, R.string.server_null_tag,
                R.string.server_null_tag};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], cxt.getString(ids[i]), ServerResult.getResult(cxt, codes[i]));
        }
        // Only a "0" counts as success; the test shows "00" and "000000" are not read as numbers.
        assertTrue(ServerResult.isRequestSuccess(" 0 "));
        for (String code : new String[]{"00", "000000", "1", "", null}) {
            assertFalse(code, ServerResult.isRequestSuccess(code));
        }
    }

    @Test
    public void jsonReadsModelsAndLists() {
        assertEquals("1001", json.getModel("{\"webUserId\":\"1001\"}", UserInfo.class).getWebUserId());
        assertNull(json.getModel("[1]", UserInfo.class));
        assertNull(json.getModel("", UserInfo.class));
        // The 7 is not an object, so it cannot become a SubjectBean and exercises the two list
        // readers differently.
        String bad = "[{\"name\":\"语文\"},7,{\"name\":\"数学\"}]";
        List<SubjectBean> part = json.getModelArray(bad, SubjectBean.class);
        // The size is 1, not 2, so getModelArray stops at the first bad element and keeps what it
        // has read so far.
        assertEquals(1, part.size());
        assertEquals("语文", part.get(0).getName());
        // getModelArrayList returns null for the whole list if any element fails; removing the
        // "7," gives a list of 2.
        assertNull(json.getModelArrayList(bad, SubjectBean.class));
        assertEquals(2, json.getModelArrayList(bad.replace("7,", ""), SubjectBean.class).size());
        assertEquals("{\"name\":\"语文\"}", json.ObjectToJson(part.get(0)));
        assertNull(json.ObjectToJson(null));
    }

    @Test
    public void solveCommonJsonListItemAndErrors() {
        List<SubjectBean> l = json.solveCommonJson("{\"result\":\"0\",\"data\":{\"list\":[{\"name\":\"a\"},"
                + "{\"name\":\"b\"}],\"item\":{\"name\":\"c\"}}}", SubjectBean.class);
        // When data holds both list and item, the list wins and the item "c" is ignored.
        assertEquals("ab", l.get(0).getName() + l.get(1).getName());
        l = json.solveCommonJson("{\"result\":\"0\",\"data\":{\"item\":{\"name\":\"c\"}}}", SubjectBean.class);
        assertEquals("c", l.get(0).getName());
        assertTrue(json.solveCommonJson("", SubjectBean.class).isEmpty());
        // A non-zero result becomes a single ErrorInfoJsonModel built from the info object.
        assertEquals("d m", error("{\"result\":\"1\",\"info\":{\"detail\":\"d\",\"msg\":\"m\"}}"));
        // Without an info object, fixed default texts fill detail and msg.
        assertEquals("服务器返回信息异常！ 信息异常", error("{\"result\":\"1\"}"));
        // Unparsable input puts the exception's string form in detail and a fixed text in msg.
        assertTrue(error("{\"result\":").matches("org.json.JSONException: .* json解析错误"));
    }

    private String error(String reply) {
        ErrorInfoJsonModel e = (ErrorInfoJsonModel) json.solveCommonJson(reply, Object.class).get(0);
        return e.getDetail() + " " + e.getMsg();
    }

    @Test
    public void signaturesAreSha1OfSortedValuesAndKey() throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest("1001abcYOUR_SIGNATURE_KEY".getBytes());
        // BigInteger drops leading zero bytes, so %040x pads back to the 40 hex digits of a SHA-1
        // digest.
        String sha = String.format("%040x", new BigInteger(1, d));
        // Both orders give the same digest, so values are sorted before joining: "1001" sorts
        // before "abc", and the signing key is appended last.
        assertEquals(sha, WechatCallbackApi.getDigestApi(new String[]{"abc", "1001"}));
        assertEquals(sha, WechatCallbackApi.getDigestApi(new String[]{"1001", "abc"}));
        assertTrue(WechatCallbackApi.isLegitimacyApi(new String[]{"abc", "1001"}, sha));
        // The comparison is case-sensitive, so an uppercase digest is rejected.
        assertFalse(WechatCallbackApi.isLegitimacyApi(new String[]{"abc", "1001"}, sha.toUpperCase()));
        assertFalse(WechatCallbackApi.isLegitimacyApi(new String[]{"abc", "1002"}, sha));
        assertFalse(WechatCallbackApi.isLegitimacyApi(new String[]{"abc", "1001"}, null));

        AjaxParams params = new AjaxParams();
        params.put("userId", "1001");
        params.put("page", "2");
        long now = System.currentTimeMillis();
        WechatCallbackApi.getSignature(params);
        // The test relies on toString listing the params in the order they were added, with
        // timestamp and then signature appended by getSignature.
        String[] kv = params.toString().split("&");
        assertEquals(4, kv.length);
        String time = kv[2].substring("timestamp=".length());
        assertTrue(kv[2].startsWith("timestamp=") && Math.abs(Long.parseLong(time) - now) < 5000);
        // The signature covers every value, timestamp included, sorted as strings: "1001", then
        // the millisecond time, then "2".
        assertEquals("signature=" + WechatCallbackApi.getDigestApi(new String[]{"2", time, "1001"}), kv[3]);
        assertNotEquals(sha, kv[3]);
    }

    @Test
    public void compressBringsDrawnImageTo65K() throws Exception {
        File png = noise("photo.png");
        // About 270 KB of noise is well over the 65 KB limit, so a zoom is needed.
        assertTrue(png.length() > 65 * 1024 && ImageCompressTool.isNeedZoom(png.getPath()));
        File out = new File(cxt.getCacheDir(), "zoom.jpg");
        assertTrue(ImageCompressTool.compress(png.getPath(), out.getPath()));
        assertTrue(out.length() > 0 && out.length() <= 65 * 1024);
        // compress2 overwrites the same output file, and its result is checked against the same
        // limit.
        assertTrue(ImageCompressTool.compress2(png.getPath(), out.getPath()));
        assertTrue(out.length() > 0 && out.length() <= 65 * 1024);
    }

    @Test
    public void compressRefusesSmallMissingAndNonImageFiles() throws Exception {
        // The file is large, but the uppercase extension is refused, so the extension check is
        // case-sensitive.
        assertFalse(ImageCompressTool.isNeedZoom(noise("photo.PNG").getPath()));
        File out = new File(cxt.getCacheDir(), "zoom.jpg");
        for (String name : new String[]{"photo.txt", "gone.png"}) {
            // "gone.png" is never written, which makes it the missing-file case.
            File f = name.startsWith("gone") ? new File(cxt.getCacheDir(), name) : noise(name);
            assertFalse(ImageCompressTool.isNeedZoom(f.getPath()));
            assertFalse(ImageCompressTool.compress(f.getPath(), out.getPath()));
            assertFalse(ImageCompressTool.compress2(f.getPath(), out.getPath()));
        }
        // A 20x20 bitmap encodes far below 65 KB, which tests the size rule alone.
        Bitmap small = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        File f = new File(cxt.getCacheDir(), "small.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertFalse(ImageCompressTool.isNeedZoom(f.getPath()));
    }

    /** A 300x300 PNG of random opaque pixels (about 270 KB: noise does not compress). */
    private File noise(String name) throws Exception {
        int[] px = new int[300 * 300];
        // A fixed seed makes every run draw the same pixels and so produce the same file size.
        Random r = new Random(7);
        for (int i = 0; i < px.length; i++) {
            // OR-ing in 0xff000000 forces full alpha, so only the colour bits are random.
            px[i] = 0xff000000 | r.nextInt();
        }
        Bitmap bm = Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888);
        File f = new File(cxt.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
