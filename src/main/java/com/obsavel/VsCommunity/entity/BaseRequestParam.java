package com.obsavel.VsCommunity.entity;

/**
 * Parameters of a server request; the action id is the path on the server the request goes to.
 * The request body is the JSON of the parameter object.
 */
public class BaseRequestParam {

    private String actionId;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
