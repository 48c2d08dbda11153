package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for a downloaded design file.
 */

public class FileModel implements Serializable {
    /**
     * file holds the contents as Base64 text; fileName is the name it is saved under.
     */
    @SerializedName("file")
    private String file;
    @SerializedName("file_name")
    private String fileName;

    public String getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }
}
