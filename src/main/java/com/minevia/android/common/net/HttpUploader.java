/*
 * Sends a multipart/form-data POST with HttpURLConnection: all text fields first, then each file
 * streamed in 1 KB chunks, then the closing boundary. A random UUID serves as the boundary, and
 * the appSecret and APPDEVICEID headers come from RequestHeaderProvider. On status 200 the body is
 * read as UTF-8 and returned. Another status that does not make getInputStream throw returns null.
 * Timeouts are rethrown as AppException.socket and other exceptions as AppException.http.
 */
package com.minevia.android.common.net;

import com.anchorer.lib.util.Logger;

import im.dayi.app.student.manager.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class HttpUploader {
    private static final String CHARSET = "UTF-8";

    public static String post(String url, Map<String, String> params, Map<String, File> files) throws AppException {
        DataOutputStream outputStream = null;
        // A fresh boundary per call; it must not occur inside any part's content.
        String boundary = UUID.randomUUID().toString();
        StringBuilder stringBuilder = null;
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            // The later setReadTimeout(35000) replaces this value, so reads time out after 35 s.
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(35000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty("appSecret", RequestHeaderProvider.getHeaderValues());
            connection.setRequestProperty("APPDEVICEID", RequestHeaderProvider.getDeviceID());
            stringBuilder = new StringBuilder();
            // Each text field becomes one part: boundary line, disposition naming the key,
            // text/plain headers, blank line, value, CRLF. For example, {"a":"1"} yields
            // "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n...\r\n\r\n1\r\n".
            if (params != null && params.size() > 0) {
                Iterator<Map.Entry<String, String>> paramIterator = params.entrySet().iterator();
                while (paramIterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) paramIterator.next();
                    stringBuilder.append("--");
                    stringBuilder.append(boundary);
                    stringBuilder.append("\r\n");
                    stringBuilder.append("Content-Disposition: form-data; name=\"" + (String) entry.getKey() + "\"\r\n");
                    stringBuilder.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                    stringBuilder.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                    stringBuilder.append("\r\n");
                    stringBuilder.append((String) entry.getValue());
                    stringBuilder.append("\r\n");
                }
            }
            outputStream = new DataOutputStream(connection.getOutputStream());
            // All text parts go out in one write, and with no params this writes zero bytes;
            // getBytes() with no argument encodes with the platform default charset.
            outputStream.write(stringBuilder.toString().getBytes());
            if ((files != null) && (files.size() > 0)) {
                Iterator<Map.Entry<String, File>> iterator = files.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, File> entry = (Map.Entry<String, File>) iterator.next();
                    StringBuilder partHeader = new StringBuilder();
                    partHeader.append("--");
                    partHeader.append(boundary);
                    partHeader.append("\r\n");
                    // The map key is the form field name, while filename is the file's own name.
                    partHeader.append("Content-Disposition: form-data; name=\"" + (String) entry.getKey() + "\"" + "; filename=\"" + ((File) entry.getValue()).getName() + "\"\r\n");
                    partHeader.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                    partHeader.append("\r\n");
                    outputStream.write(partHeader.toString().getBytes());
                    // The inner finally closes each file even when a write fails, before the
                    // exception reaches the outer catches.
                    FileInputStream fileInputStream = new FileInputStream((File) entry.getValue());
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = fileInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        fileInputStream.close();
                    }
                    // Ends the file's bytes so the next boundary starts on its own line.
                    outputStream.write("\r\n".getBytes());
                }
            }
            // The trailing "--" after the boundary marks the end of the last part, per the
            // multipart format.
            outputStream.write(("--" + boundary + "--" + "\r\n").getBytes());
            // size() counts every byte written through the DataOutputStream, so this is the whole
            // body length.
            Logger.d("DYJ", "Student HttpUploader OutStream Length: " + outputStream.size());
            outputStream.flush();
            // Sends the request if needed and blocks until the status line arrives.
            int responseCode = connection.getResponseCode();
            // For 4xx and 5xx statuses HttpURLConnection throws here, so those cases end up as
            // AppException.http.
            InputStream inputStream = connection.getInputStream();
            if (responseCode == 200) {
                String result = readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
                return result;
            }
        } catch (SocketTimeoutException timeoutException) {
            // Checked before the general catch because a timeout is also an Exception; it covers
            // both connect and read timeouts.
            throw AppException.socket(timeoutException);
        } catch (Exception exception) {
            throw AppException.http(exception);
        } finally {
            // A failing close skips the disconnect
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
        // Reached only when the status is not 200 and getInputStream did not throw.
        return null;
    }

    /**
     * Reads to end of stream into memory and then decodes the whole byte array as UTF-8 at once,
     * so multi-byte characters split across 1 KB reads stay intact.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        // A read error reaches post's catches (a timeout as AppException.socket); partial text is
        // never returned.
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
