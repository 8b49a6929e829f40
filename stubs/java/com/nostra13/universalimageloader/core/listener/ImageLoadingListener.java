// Shim for UIL's core.listener.ImageLoadingListener (absent from 1.9.1): the 1.9.1 core.assist.ImageLoadingListener under the later name.
package com.nostra13.universalimageloader.core.listener;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.assist.ImageLoadingListener {
}
