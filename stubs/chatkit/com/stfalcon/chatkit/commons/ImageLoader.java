// Stand-in for com.stfalcon.chatkit.commons.ImageLoader (ChatKit; not on Maven Central): loads an
// author's avatar url into a view of the chat list.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
