// Shim for UIL's core.listener.SimpleImageLoadingListener (absent from 1.9.1): the 1.9.1 core.assist.SimpleImageLoadingListener under the later name.
package com.nostra13.universalimageloader.core.listener;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener
		implements ImageLoadingListener {
}
