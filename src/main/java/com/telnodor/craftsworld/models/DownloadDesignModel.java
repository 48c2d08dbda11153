package com.telnodor.craftsworld.models;

import java.io.Serializable;

/**
 * This file is a POJO class for data which we get after downloading a design file from server.
 */

public class DownloadDesignModel implements Serializable {
    /**
     * Pairs the common response block with the details of the downloaded design file.
     */
    private BaseModel response;
    private FileModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public FileModel getData() {
        return data;
    }

    public void setData(FileModel data) {
        this.data = data;
    }
}
