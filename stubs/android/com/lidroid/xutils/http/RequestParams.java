// Replacement for xUtils 2 (not on any registry): request parameters, sent form-encoded (UTF-8) or as multipart/form-data when a file or MultipartEntity is set.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** {name, String or FileBody} in the order added. */
    private final List<Object[]> bodyParams = new ArrayList<>();
    private MultipartEntity bodyEntity;

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, new FileBody(file)});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        bodyParams.add(new Object[]{name, new FileBody(file, mimeType)});
    }

    public void setBodyEntity(MultipartEntity entity) {
        bodyEntity = entity;
    }

    /** The string parameters, form-encoded. */
    String query() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Object[] param : bodyParams) {
            if (!(param[1] instanceof FileBody)) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode((String) param[0], "UTF-8"))
                        .append('=').append(param[1] == null ? "" : URLEncoder.encode((String) param[1], "UTF-8"));
            }
        }
        return query.toString();
    }

    void writeTo(HttpURLConnection conn) throws IOException {
        MultipartEntity entity = bodyEntity;
        for (Object[] param : bodyParams) {
            if (entity == null && param[1] instanceof FileBody) {
                entity = new MultipartEntity();
                for (Object[] part : bodyParams) {
                    entity.addPart((String) part[0], part[1] instanceof FileBody ? (ContentBody) part[1]
                            : new StringBody(part[1] == null ? "" : (String) part[1], StandardCharsets.UTF_8));
                }
            }
        }
        byte[] form = entity == null ? query().getBytes(StandardCharsets.UTF_8) : null;
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", entity == null
                ? "application/x-www-form-urlencoded; charset=UTF-8" : entity.getContentType());
        conn.setFixedLengthStreamingMode(entity == null ? form.length : entity.getContentLength());
        try (OutputStream out = conn.getOutputStream()) {
            if (entity == null) {
                out.write(form);
            } else {
                entity.writeTo(out);
            }
        }
    }
}
