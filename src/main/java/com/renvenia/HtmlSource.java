/*
 * Fetches a page with jsoup each time an element is asked for and searches it by class, then
 * optionally by tag and id; nothing is cached between calls.
 */
package com.renvenia;

import android.app.Activity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;

/**
 * A web page loaded for reading its elements.
 */
public class HtmlSource {
    private final String url;

    /**
     * The activity is the screen asking for the page; the page itself is read over the network.
     */
    public HtmlSource(Activity activity, String url) {
        this.url = url;
    }

    /**
     * Loads the page and returns the first element carrying one of the ";"-separated class names,
     * tried in their order; an empty tag or id narrows nothing, else the element must match them.
     */
    public Element getElement(String classNames, String tag, String id) throws IOException {
        // A blocking network call with a 10-second timeout, so callers must stay off Android's
        // main thread.
        Document document = Jsoup.connect(url).timeout(10000).get();
        for (String className : classNames.split(";")) {
            Elements elements = document.getElementsByClass(className);
            // tag and id are read with isEmpty, so neither may be null; with "a;b", every match
            // for class a is tried before any for b, and null comes back when nothing matches.
            if (!tag.isEmpty()) {
                elements = elements.select(tag);
            }
            for (Element element : elements) {
                if (id.isEmpty() || id.equals(element.id())) {
                    return element;
                }
            }
        }
        return null;
    }
}
