/*
 * ShareSDK 的替身（stand-in）：share 不发给微信，只保存分享的内容（getShared），
 * 并把它交给监听的 onComplete。
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;
    private PlatformActionListener mListener;
    private ShareParams mShared;

    public ShareParams getShared() {
        return mShared;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Calls onComplete inside share and never onError or onCancel; ShareSDK reports the outcome
     * later, after share returns.
     */
    public void share(ShareParams params) {
        mShared = params;
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, params);
        }
    }

    public static class ShareParams extends HashMap<String, Object> {

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }
    }
}
