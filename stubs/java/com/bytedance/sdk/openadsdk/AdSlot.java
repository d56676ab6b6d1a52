// Stand-in for the Pangle/CSJ ad SDK (not served): the request for one ad placement.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /**
     * The fields are public in this stub, where the SDK's AdSlot keeps them private behind getters
     * such as getCodeId().
     */
    public String codeId;
    public int imageWidth;
    public int imageHeight;
    public float expressWidth;
    public float expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
