package com.dorvinex.analysis;

import java.io.Serializable;

/**
 * One entry of the engine list: the name shown, the engine file (a name inside the files
 * directory or a full path), and whether it is active, downloaded and added by the user (1 or 0
 * each). The whole list is stored serialized in board.db.
 */
public class EngineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String engineDisplayName;
    public String engineFileName;
    public int isActive;
    public int isDownloaded;
    public int isUserEngine;

    public EngineInfo(String engineDisplayName, String engineFileName, int isActive, int isDownloaded,
                      int isUserEngine) {
        this.engineDisplayName = engineDisplayName;
        this.engineFileName = engineFileName;
        this.isActive = isActive;
        this.isDownloaded = isDownloaded;
        this.isUserEngine = isUserEngine;
    }
}
