package com.quanotra.community.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.community.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OSSUitlsTest {

    @Test
    public void eachPhotoIsServedAtTheAddressReturnedForIt() throws Exception {
        Backend.reset();
        File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.png");
        Files.write(first.toPath(), "first photo".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "second photo".getBytes(StandardCharsets.UTF_8));
        final int[] done = new int[1];
        List<String> urls = OSSUitls.asyncUploadFiles(new OSSUitls.OSSUploadCallback() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                done[0]++;
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                done[0] = -100;
            }
        }, Arrays.asList(first.getPath(), second.getPath()), OSSUitls.addressArr[0]);
        Backend.idleUntil(() -> done[0] != 0 && done[0] != 1);

        assertEquals(2, done[0]);
        assertTrue(urls.get(0), urls.get(0).startsWith("http://oss.community.example/") && urls.get(0).endsWith(".jpg"));
        assertEquals("first photo", get(urls.get(0)));
        assertEquals("second photo", get(urls.get(1)));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
