// Replacement for xUtils 2 (not on any registry): a text part of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody implements ContentBody {
    private final byte[] content;
    private final String mimeType;

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        content = text.getBytes(charset);
        // Here the MIME type carries the charset, whereas xUtils' StringBody reports plain
        // "text/plain" and keeps the charset apart.
        mimeType = "text/plain; charset=" + charset.name();
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
