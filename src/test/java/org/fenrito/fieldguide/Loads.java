package org.fenrito.fieldguide;

import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow: keeps every URL a WebView was asked to load, javascript: calls included, where
 * Robolectric keeps only the last, and plays the renderer's part for capturePicture.
 */
@Implements(WebView.class)
public class Loads extends ShadowWebView {
    public final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    /** There is no renderer here: the page's picture is one plain area of its size. */
    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        picture.beginRecording(320, 480).drawColor(Color.WHITE);
        picture.endRecording();
        return picture;
    }
}
