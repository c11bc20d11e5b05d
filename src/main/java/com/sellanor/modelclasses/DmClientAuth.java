/*
 * Gson fills this model from the token reply, mapping the snake_case JSON keys onto fields through
 * SerializedName.
 */
package com.sellanor.modelclasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token reply of the client-credentials request; error is set when the request is refused.
 */
public class DmClientAuth implements Serializable {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("error")
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getError() {
        return error;
    }
}
