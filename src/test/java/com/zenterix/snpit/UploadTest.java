/*
 * Tests photo and file uploads started from the page. Each test calls a bridge method with an
 * upload token, answers the permission request, plays the camera or picker with takePicture or
 * pick, and waits for the callback URL. Uploads go to a local server object whose host is passed
 * through the qiniu.upHost system property, and its stored map is compared with the bytes written.
 * answer() decodes the single-quoted JSON that the callbacks receive.
 */
package com.zenterix.snpit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import qiniu.QiniuUpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PageWebView.class)
public class UploadTest {
    /**
     * Every photo and file in these tests holds these bytes, so stored uploads can be compared
     * with assertArrayEquals.
     */
    private static final byte[] PHOTO = "photo bytes".getBytes();
    /**
     * This token has a later deadline than token(1500000000), which
     * refusedOrFailedUploadCallsTheErrorCallback expects to be refused.
     */
    private static final String TOKEN = token(2000000000);
    private QiniuUpServer server;

    @Before
    public void setUp() throws Exception {
        server = new QiniuUpServer();
        // Points uploads at this test's server, and tearDown clears the property again.
        System.setProperty("qiniu.upHost", server.host());
        // FileProvider keeps resolved path strategies in the static sCache map. Clearing it stops
        // paths cached for an earlier test's directories from being used by the next test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qiniu.upHost");
    }

    @Test
    public void takePhotoUploadsThePicture() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "takePhoto", TOKEN);
        grant(activity, Manifest.permission.CAMERA);
        takePicture(activity);

        JSONObject answer = answer(Host.awaitUrl(activity, "javascript:takingPictureCallBack("));
        // The begin callback must also appear among the loaded URLs.
        assertTrue(Host.page(activity).loaded.contains("javascript:takingPictureBegin()"));
        // The callback's key names the stored object, whose bytes must equal what the camera
        // wrote.
        assertArrayEquals(PHOTO, server.stored.get(answer.getString("key")));
        assertTrue(answer.getString("name").endsWith(".jpg"));
    }

    @Test
    public void takeInformationOpensTheCameraEvenAfterAFileWasPicked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Host.start();
        Host.call(activity, "PickFile", "{\"token\":\"" + TOKEN + "\",\"callBack\":\"onFile\"}");
        // Drains the picker intent without answering it, so the next started activity must be the
        // camera.
        shadowOf(activity).getNextStartedActivityForResult();
        Host.call(activity, "takeInformation", "{\"token\":\"" + TOKEN + "\",\"callBack\":\"onInfo\"}");
        takePicture(activity);

        JSONObject answer = answer(Host.awaitUrl(activity, "javascript:onInfo("));
        assertArrayEquals(PHOTO, server.stored.get(answer.getString("key")));
        assertTrue(answer.getString("name").endsWith(".jpg"));
    }

    @Test
    public void photoAlbumUploadsThePickedImage() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "PhotoAlbum", "{\"token\":\"" + TOKEN + "\",\"callBack\":\"onPhoto\","
                + "\"beginUploadCallback\":\"onBegin\",\"uploadError\":\"onError\"}");
        grant(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = file(activity, "flower.jpg");
        // A file Uri carries its path directly.
        pick(activity, Intent.ACTION_PICK, Uri.fromFile(image));

        JSONObject answer = answer(Host.awaitUrl(activity, "javascript:onPhoto("));
        assertTrue(Host.page(activity).loaded.contains("javascript:onBegin()"));
        assertArrayEquals(PHOTO, server.stored.get(answer.getString("key")));
        // The name is the picked file's own name, unlike the generated .jpg name the camera upload
        // gets.
        assertEquals("flower.jpg", answer.getString("name"));
    }

    @Test
    public void pickFileUploadsTheChosenFileWithOther() throws Exception {
        MainActivity activity = Host.start();
        Host.call(activity, "PickFile", "{\"token\":\"" + TOKEN + "\",\"callBack\":\"onFile\",\"other\":\"order-7\"}");
        grant(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The apostrophe checks that the name survives the quoting of the callback, which answer()
        // undoes.
        pick(activity, Intent.ACTION_GET_CONTENT, Uri.fromFile(file(activity, "report's.pdf")));

        JSONObject answer = answer(Host.awaitUrl(activity, "javascript:onFile("));
        assertArrayEquals(PHOTO, server.stored.get(answer.getString("key")));
        assertEquals("report's.pdf", answer.getString("name"));
        assertEquals("order-7", answer.getString("other"));
    }

    @Test
    public void chosenFileWithoutAPathUploadsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Host.start();
        Host.call(activity, "PickFile", "{\"token\":\"" + TOKEN + "\",\"callBack\":\"onFile\"}");
        File shared = new File(android.os.Environment.getExternalStorageDirectory(), "shared.pdf");
        new FileOutputStream(shared).close();
        pick(activity, Intent.ACTION_GET_CONTENT,
                FileProvider.getUriForFile(activity, "com.zenterix.snpit.fileprovider", shared));
        // No URL is awaited here, so the test sleeps and idles to give any background upload time
        // to show up before checking that none did.
        Thread.sleep(300);
        Host.idle();
        assertTrue(server.stored.isEmpty());
        assertFalse(Host.lastUrl(activity).startsWith("javascript:onFile("));
    }

    @Test
    public void refusedOrFailedUploadCallsTheErrorCallback() throws Exception {
        MainActivity refused = Host.start();
        Host.call(refused, "takePhoto", token(1500000000));
        grant(refused, Manifest.permission.CAMERA);
        takePicture(refused);
        // The token with the earlier deadline must end in the error callback with nothing stored.
        Host.awaitUrl(refused, "javascript:takingPictureError()");
        assertTrue(server.stored.isEmpty());

        // With the server stopped, the upload fails on the network, which must reach the same
        // error callback. No permission is answered because CAMERA was granted to the application
        // for the first activity.
        server.stop();
        MainActivity failed = Host.start();
        Host.call(failed, "takePhoto", TOKEN);
        takePicture(failed);
        Host.awaitUrl(failed, "javascript:takingPictureError()");
    }

    /** An upload token in the form the SDK checks before it uploads: access key, signature, policy. */
    private static String token(long deadline) {
        // Only the policy part varies: a scope and the deadline as JSON, URL-safe Base64 with
        // NO_WRAP so the token has no line breaks.
        return "ak:c2ln:" + android.util.Base64.encodeToString(("{\"scope\":\"snpit\",\"deadline\":" + deadline + "}").getBytes(),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }

    /** Grants what the app asked for, as the user does, and checks that it asked for permission. */
    private static void grant(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(permission));
        // Grants everything in the request, not only the named permission, then reports all of
        // them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The camera: writes the photo where the intent says and returns. */
    private static void takePicture(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app must pass an output Uri, and the bytes written there through the content
        // resolver are what the upload later reads.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(PHOTO);
        }
        // RESULT_OK with null data is what a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The picker the app opened answers with uri. */
    private static void pick(Activity activity, String action, Uri uri) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        // The picked Uri is returned as the data of the result intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static File file(Activity activity, String name) throws Exception {
        // The file is filled with PHOTO so its upload can be compared byte for byte.
        File file = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(PHOTO);
        }
        return file;
    }

    /** The JSON in javascript:callback('...'). */
    private static JSONObject answer(String url) throws Exception {
        // Takes the text between the first (' and the last '), then replaces \' before \\. For
        // example ('{"name":"report\'s.pdf"}') gives the name report's.pdf.
        String quoted = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        return new JSONObject(quoted.replace("\\'", "'").replace("\\\\", "\\"));
    }
}
