/*
 * Holds upload tuning values with defaults and range-checked setters; a setter that rejects its
 * value throws before assigning, so the field keeps its previous setting. NOSUpload reads
 * connectionTimeout and soTimeout through the package-private getters each time it builds an HTTP
 * client, so a changed config takes effect on the next request.
 */
package com.zalmebex.ndrcsharebook.vcloudnosupload;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

/**
 * Upload tuning: chunk size and retries, connection and read timeouts (ms), LBS timeouts, the LBS
 * refresh interval (s), the node monitor interval (ms) and whether the monitor thread runs.
 * Each setter rejects a value out of range and keeps the previous one.
 */
public class AcceleratorConfig {
    /**
     * Default 32 * 1024 = 32768 bytes, inside the 4096..4194304 range that setChunkSize enforces.
     */
    private int chunkSize = 32 * 1024;
    private int chunkRetryCount = 2;
    private int connectionTimeout = 10 * 1000;
    private int soTimeout = 30 * 1000;
    private int lbsConnectionTimeout = 10 * 1000;
    private int lbsSoTimeout = 10 * 1000;
    /**
     * In seconds: 2 * 60 * 60 = 7200, i.e. two hours.
     */
    private long refreshInterval = 2 * 60 * 60;
    /**
     * In milliseconds: 2 * 60 * 1000 = 120000, i.e. two minutes.
     */
    private long monitorInterval = 2 * 60 * 1000;
    private boolean monitorThread = true;

    /**
     * Shared check for the int setters: zero and negatives throw with the field name in the
     * message; any other value comes back unchanged for assignment.
     */
    private static int positive(int value, String name) throws InvalidParameterException {
        if (value <= 0) throw new InvalidParameterException(name + " must be positive: " + value);
        return value;
    }

    /** 4 KB up to 4 MB per chunk. */
    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        // Both bounds are inclusive: 4096 and 4194304 pass, while 4095 throws
        // InvalidChunkSizeException rather than InvalidParameterException.
        if (chunkSize < 4 * 1024 || chunkSize > 4 * 1024 * 1024) {
            throw new InvalidChunkSizeException("chunk size out of 4KB..4MB: " + chunkSize);
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int chunkRetryCount) throws InvalidParameterException {
        this.chunkRetryCount = positive(chunkRetryCount, "chunkRetryCount");
    }

    public void setConnectionTimeout(int connectionTimeout) throws InvalidParameterException {
        this.connectionTimeout = positive(connectionTimeout, "connectionTimeout");
    }

    public void setSoTimeout(int soTimeout) throws InvalidParameterException {
        this.soTimeout = positive(soTimeout, "soTimeout");
    }

    public void setLbsConnectionTimeout(int lbsConnectionTimeout) throws InvalidParameterException {
        this.lbsConnectionTimeout = positive(lbsConnectionTimeout, "lbsConnectionTimeout");
    }

    public void setLbsSoTimeout(int lbsSoTimeout) throws InvalidParameterException {
        this.lbsSoTimeout = positive(lbsSoTimeout, "lbsSoTimeout");
    }

    /**
     * The long setters check inline because positive takes an int; zero is rejected just as it is
     * for the int fields.
     */
    public void setRefreshInterval(long refreshInterval) throws InvalidParameterException {
        if (refreshInterval <= 0) throw new InvalidParameterException("refreshInterval must be positive");
        this.refreshInterval = refreshInterval;
    }

    public void setMonitorInterval(long monitorInterval) throws InvalidParameterException {
        if (monitorInterval <= 0) throw new InvalidParameterException("monitorInterval must be positive");
        this.monitorInterval = monitorInterval;
    }

    public void setMonitorThread(boolean monitorThread) {
        this.monitorThread = monitorThread;
    }

    int getConnectionTimeout() {
        return connectionTimeout;
    }

    int getSoTimeout() {
        return soTimeout;
    }
}
