/*
 * Gson envelope for server replies: msg, status, and a typed payload read from the content key.
 */
package prirazo.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable{
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public String status;
    @SerializedName("content")
    public T data;
}
