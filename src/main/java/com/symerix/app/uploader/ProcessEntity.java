/*
 * A multipart request body that reports upload progress. Each constructor passes its mode,
 * boundary and charset to MultipartEntity and keeps the listener, and writeTo sends the whole
 * serialized body through a CountingOutputStream built with that listener, so the parts are
 * written as the parent class writes them.
 */
package com.symerix.app.uploader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProcessEntity extends MultipartEntity {
    private ProgressListner listener;

    public ProcessEntity(final ProgressListner listener) {
        super();
        this.listener = listener;
    }

    public ProcessEntity(final HttpMultipartMode mode, final ProgressListner listener) {
        super(mode);
        this.listener = listener;
    }

    public ProcessEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListner listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

}
