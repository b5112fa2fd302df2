/*
 * Holds the outcome of an upload: a status code plus, depending on the constructor, a JSON object,
 * raw bytes or an error message.
 */
package app.upload;

import org.json.JSONObject;

public class UploadResult {

    public final int code;
    public JSONObject json;
    public byte[] data;
    public String message;

    public boolean isSuccess() {
        // Only code 207 counts as failure, so 200, 500 or any other code gives true.
        return code != 207;
    }

    public byte[] getData() {
        return data;
    }

    public UploadResult(int code) {
        this.code = code;
    }

    public UploadResult(int code, Throwable e) {
        this.code = code;
        // A null Throwable leaves message null.
        if (e != null) {
            this.message = e.getMessage();
        }
    }

    public UploadResult(int code, JSONObject json) {
        this.code = code;
        this.json = json;
    }

    public UploadResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }
}
