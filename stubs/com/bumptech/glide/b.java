// Stand-in for Glide: t(context) is with(), r(drawable) is load(), u0(imageView) is into().
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class b {
    public static RequestManager t(Context context) {
        return new RequestManager();
    }

    public static class RequestManager {
        public RequestBuilder r(Drawable drawable) {
            return new RequestBuilder(drawable);
        }
    }

    public static class RequestBuilder {
        private final Drawable drawable;

        RequestBuilder(Drawable drawable) {
            this.drawable = drawable;
        }

        public void u0(ImageView view) {
            view.setImageDrawable(drawable);
        }
    }
}
