package app.signature;

import java.security.MessageDigest;

/**
 * An empty signature which does nothing. Use the shared instance from {@link #getInstance()}.
 */
public final class EmptySignature implements com.bumptech.glide.load.Key {

    public static final EmptySignature EMPTY_KEY = new EmptySignature();

    /**
     * Returns the shared instance of the {@link EmptySignature}.
     */
    public static EmptySignature getInstance() {
        return EMPTY_KEY;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
