package com.galtenor.kxqp.network.cathttp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data body: form fields, then files, parted by the boundary.
 */
public class MultipartBody implements RequestBody {

    private final String boundary;
    private final Map<String, String> form;
    private final Map<String, File> files;
    private final String fileType;

    MultipartBody(Builder builder) {
        boundary = builder.boundary;
        form = builder.form;
        files = builder.files;
        fileType = builder.fileType;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Map.Entry<String, String> field : form.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                    + field.getValue() + "\r\n");
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"\r\nContent-Type: " + fileType + "\r\n\r\n");
            out.write(Files.readAllBytes(file.getValue().toPath()));
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public static class Builder {
        private final String boundary;
        private final Map<String, String> form = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();
        private String fileType;

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        public Builder addForm(Map<String, String> fields) {
            if (fields != null) {
                form.putAll(fields);
            }
            return this;
        }

        public Builder addPart(Map<String, File> parts, String contentType) {
            if (parts != null) {
                files.putAll(parts);
            }
            fileType = contentType;
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(this);
        }
    }
}
