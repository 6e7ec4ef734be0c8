/*
 * Stand-in for the licence server's answer. The licence server cannot be had, so
 * getLicenseInfo() always refuses; the constructor exists only for tests.
 */
package com.norsavia.memdb.client;

import java.io.IOException;

public class LicenseInfo {
    /** How long past its expiry date a licence still runs, with a warning. */
    public static final long GRACE_PERIOD_MILLIS = 14L * 24L * 60L * 60L * 1000L;

    private final String licenseeName;
    private final int licenseType;
    private final int productId;
    private final long expiryDate;
    private final boolean ioLimitReached;

    public LicenseInfo(String licenseeName, int licenseType, int productId, long expiryDate, boolean ioLimitReached) {
        this.licenseeName = licenseeName;
        this.licenseType = licenseType;
        this.productId = productId;
        this.expiryDate = expiryDate;
        this.ioLimitReached = ioLimitReached;
    }

    /** The licence server stand-in: it always refuses. */
    public static LicenseInfo getLicenseInfo() throws IOException {
        throw new IOException("The licence server refused the request.");
    }

    public String getLicenseeName() {
        return licenseeName;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public int getProductId() {
        return productId;
    }

    /** Zero or less means no end date. */
    public long getExpiryDate() {
        return expiryDate;
    }

    public boolean isExpired() {
        return expiryDate > 0 && System.currentTimeMillis() > expiryDate + GRACE_PERIOD_MILLIS;
    }

    public boolean isIoLimitReached() {
        return ioLimitReached;
    }
}
