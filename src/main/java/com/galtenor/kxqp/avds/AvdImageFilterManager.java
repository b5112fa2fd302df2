package com.galtenor.kxqp.avds;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Texts of banner ads that are not to be shown (a creative already on screen elsewhere).
 */
public class AvdImageFilterManager {
    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();
    private final Set<String> bannerTexts = Collections.synchronizedSet(new HashSet<>());

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    public boolean containForBanner(String text) {
        return bannerTexts.contains(text);
    }
}
