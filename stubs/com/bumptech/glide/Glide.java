// Stand-in for Glide: with(context).load(drawable).into(imageView) sets the drawable on the image view.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static class RequestManager {
        public RequestBuilder load(Drawable drawable) {
            return new RequestBuilder(drawable);
        }
    }

    public static class RequestBuilder {
        private final Drawable drawable;

        RequestBuilder(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Unlike Glide, which throws off the main thread, this sets the drawable at once.
         */
        public void into(ImageView view) {
            view.setImageDrawable(drawable);
        }
    }
}
